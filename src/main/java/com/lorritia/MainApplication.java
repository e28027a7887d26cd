/*
 * Application entry point for a react-native-navigation app. It owns exactly one React Native
 * host, built when the application object is created, and hands back that same instance on every
 * request.
 */
package com.lorritia;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.lorritia.epg.EpgPackage;
import com.lorritia.higlightsPlayer.HighlightsPlayerPackage;
import com.lorritia.nativeAdPlayer.AdPlayerPackage;
import com.lorritia.nativePlayer.PlayerPackage;
import com.lorritia.orientation.OrientationPackage;
import com.reactnativenavigation.NavigationApplication;
import com.reactnativenavigation.react.NavigationReactNativeHost;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

import java.util.Arrays;
import java.util.List;

/**
 * The application: a react-native-navigation app whose React Native host registers every native
 * module and view package with JavaScript.
 */
public class MainApplication extends NavigationApplication {

    /**
     * The anonymous host is a field, so every getReactNativeHost call returns the same object and
     * its state.
     */
    private final ReactNativeHost reactNativeHost = new NavigationReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            // Developer support follows the build type: it is on in debug builds and off in
            // release builds.
            return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            // JavaScript can reach a native module or view only if its package is listed here.
            return Arrays.asList(
                    new EpgPackage(),
                    new PlayerPackage(),
                    new AdPlayerPackage(),
                    new HighlightsPlayerPackage(),
                    new OrientationPackage(),
                    new SplashScreenReactPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }
}
