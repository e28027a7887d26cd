// Stand-in for the native half of React Native's ReactInstanceManagerBuilder.build()
// (react-android 0.73.6), which loads the JavaScript engine: this Robolectric shadow builds a
// ReactInstanceManager from the builder's application and packages (its constructor is ShadowReactInstanceManager's).
package com.facebook.react;

import android.content.Context;

import com.facebook.react.common.LifecycleState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Implements(value = ReactInstanceManagerBuilder.class, isInAndroidSdk = false)
public class ShadowReactInstanceManagerBuilder {

    @RealObject
    private ReactInstanceManagerBuilder realBuilder;

    @Implementation
    @SuppressWarnings("unchecked")
    protected ReactInstanceManager build() {
        List<ReactPackage> packages = new ArrayList<>((List<ReactPackage>) field("mPackages"));
        // Unlike the real build, which throws when no application was set and loads a JavaScript
        // engine, this passes mostly nulls plus a copy of the packages.
        return new ReactInstanceManager((Context) field("mApplication"), null, null, null, null, null, packages, false,
                null, false, null, LifecycleState.BEFORE_CREATE, null, null, false, null, 0, 0, null, null, null, null, null);
    }

    private Object field(String name) {
        try {
            Field field = ReactInstanceManagerBuilder.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(realBuilder);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
