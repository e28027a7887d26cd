/*
 * Registers the native side with React Native: one EpgModule as the native module and one
 * GuideViewManager for the RCTGuideView component.
 */
package com.lorritia.epg;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.lorritia.guide.GuideViewManager;

import java.util.Collections;
import java.util.List;

public class EpgPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new module, which also replaces EpgModule.instance.
    return Collections.singletonList(new EpgModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.singletonList(new GuideViewManager());
  }

}
