/*
 * Wires the highlights player into React Native and keeps no state of its own, so every call
 * builds fresh objects.
 */
package com.lorritia.higlightsPlayer;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorritia.higlightsPlayer.playerView.HighlightsPlayerLandscapeViewManager;
import com.lorritia.higlightsPlayer.playerView.HighlightsPlayerViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers one HighlightsPlayerModule and the portrait and landscape view managers with React
 * Native for each application context.
 */
public class HighlightsPlayerPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module for each context, in a list that can't be changed after it is returned.
    return Collections.singletonList(new HighlightsPlayerModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    // A fixed-size list with the portrait view manager first and the landscape one second, both
    // new instances on each call.
    return Arrays.asList(new HighlightsPlayerViewManager(), new HighlightsPlayerLandscapeViewManager());
  }

}
