// Stand-in for the native maps behind React Native's Arguments (react-android 0.73.6): createMap and
// createArray build WritableNativeMap/Array, which need the native bridge library. This Robolectric
// shadow hands out the Java-only maps instead.
package com.facebook.react.bridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Arguments.class, isInAndroidSdk = false)
public class ShadowArguments {

    @Implementation
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    @Implementation
    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
