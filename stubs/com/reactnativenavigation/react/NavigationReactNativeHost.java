// Stand-in for react-native-navigation's NavigationReactNativeHost: a ReactNativeHost that also
// registers the navigation bridge module ("RNNBridgeModule") next to the application's packages.
package com.reactnativenavigation.react;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.uimanager.ViewManager;
import com.reactnativenavigation.NavigationApplication;

import java.util.Collections;
import java.util.List;

public abstract class NavigationReactNativeHost extends ReactNativeHost {

    public NavigationReactNativeHost(NavigationApplication application) {
        super(application);
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        ReactPackage navigationPackage = new ReactPackage() {
            @Override
            public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
                return Collections.singletonList(new NavigationModule(reactContext));
            }

            @Override
            public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
                return Collections.emptyList();
            }
        };
        // Unlike ReactNativeHost's own builder, this one sets no JS main module path or bundle
        // file, so getJSMainModuleName and getJSBundleFile are never consulted.
        return ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setUseDeveloperSupport(getUseDeveloperSupport())
                .setInitialLifecycleState(LifecycleState.BEFORE_CREATE)
                .addPackage(navigationPackage)
                .addPackages(getPackages())
                .build();
    }
}
