/*
 * A React Native view manager that exposes the native player view under REACT_CLASS and creates a
 * new PlayerViewComponent for each instance React asks for. When React drops an instance, destroy
 * unregisters that component's orientation, attach-state and lifecycle listeners. No custom
 * bubbling events are exported. receiveCommand logs each command with its arguments and catches
 * any exception, so a failing command is logged and not thrown back to the bridge.
 */
package com.lorritia.nativePlayer;

import android.util.Log;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class PlayerViewManager extends SimpleViewManager<PlayerViewComponent> {

    public static final String TAG = "RCTVideoPlayerView";
    public static final String REACT_CLASS = "RCTVideoPlayerView";
    /**
     * Holds the most recently created view and is overwritten by each createViewInstance call.
     */
    private PlayerViewComponent viewComponent;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected PlayerViewComponent createViewInstance(ThemedReactContext reactContext) {
        viewComponent = new PlayerViewComponent(reactContext);
        return viewComponent;
    }

    @Override
    public void onDropViewInstance(PlayerViewComponent view) {
        super.onDropViewInstance(view);
        view.destroy();
    }

    @Override
    public java.util.Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.builder()
                .build();
    }

    @Override
    public void receiveCommand(PlayerViewComponent view, String commandId, ReadableArray args) {
        try {
            Log.e(TAG, "commandId=" + commandId + ": " + (args != null ? args.toString() : ""));
            switch (commandId) {
            }
        } catch (Exception e) {
            Log.e(TAG, "receiveCommand failed", e);
        }
    }
}
