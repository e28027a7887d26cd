/*
 * Wires the ad player into React Native as a module only, keeping no state between calls.
 */
package com.lorritia.nativeAdPlayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers one AdPlayerModule with React Native for each application context.
 */
public class AdPlayerPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.singletonList(new AdPlayerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // The ad player has no view managers, so React Native gets an empty, immutable list.
    return Collections.emptyList();
  }

}
