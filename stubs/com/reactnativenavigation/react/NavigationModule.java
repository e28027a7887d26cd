// Stand-in for react-native-navigation's NavigationModule: the navigation bridge module that
// JavaScript (and NativeOrientation) finds under the name "RNNBridgeModule".
package com.reactnativenavigation.react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * No bridge methods here; the library's module carries push, setRoot and the other navigation
 * commands.
 */
public class NavigationModule extends ReactContextBaseJavaModule {

    public NavigationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNNBridgeModule";
    }
}
