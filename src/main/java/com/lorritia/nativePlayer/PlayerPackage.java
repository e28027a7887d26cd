/*
 * Wires the main video player and its cast button into React Native, building new objects on every
 * call and keeping no state.
 */
package com.lorritia.nativePlayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorritia.nativePlayer.cast.CastButtonViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers one PlayerModule and the portrait, landscape and cast button view managers with React
 * Native for each application context.
 */
public class PlayerPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // One new module per context.
    return Collections.singletonList(new PlayerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // A fixed-size list of fresh portrait, landscape and cast button view managers, in that order.
    return Arrays.asList(new PlayerViewManager(), new PlayerLandscapeViewManager(), new CastButtonViewManager());
  }

}
