/*
 * Sends playback events from the native player to JavaScript through React Native's device event
 * emitter. Each public method packs its arguments into a fresh WritableMap under fixed keys and
 * passes it to emit with the matching event name. The four name constants serve as the emitted
 * event names, the entries of Events and the allowed values of HighlightsEvents.
 */
package com.lorritia.higlightsPlayer;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class HighlightsPlayerEventEmitter {
    public static final String onExoHighlightsPaused = "onExoHighlightsPaused";
    public static final String onExoHighlightsMuted = "onExoHighlightsMuted";
    public static final String onExoHighlightsVideoChanged = "onExoHighlightsVideoChanged";
    public static final String onExoHighlightsVideoDurationChanged = "onExoHighlightsVideoDurationChanged";
    /**
     * Holds the same four names as the constants and the annotation below, so adding an event
     * means updating all three.
     */
    public final static String[] Events = {
            onExoHighlightsPaused,
            onExoHighlightsMuted,
            onExoHighlightsVideoChanged,
            onExoHighlightsVideoDurationChanged
    };

    /**
     * Source-retention only: lint can flag an emit call whose name is not one of the four
     * constants, and nothing of it exists at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            onExoHighlightsPaused,
            onExoHighlightsMuted,
            onExoHighlightsVideoChanged,
            onExoHighlightsVideoDurationChanged
    })
    @interface HighlightsEvents {
    }
    private final static String message = "message";
    private final static String exceptionKey = "exception";
    /**
     * Looked up once from the context in the constructor, and every event goes out through it.
     */
    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    HighlightsPlayerEventEmitter(ReactContext context) {
        eventEmitter = context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    public void onExoHighlightsPaused(boolean isPaused) {
        WritableMap event = Arguments.createMap();
        event.putBoolean("paused", isPaused);
        emit(onExoHighlightsPaused, event);
    }

    public void onExoHighlightsMuted(boolean isMuted) {
        WritableMap event = Arguments.createMap();
        event.putBoolean("muted", isMuted);
        emit(onExoHighlightsMuted, event);
    }

    /**
     * The player passes true only when playback moved to the next item by itself, and false after
     * next, previous or playAtIndex.
     */
    public void onExoHighlightsVideoChanged(int index, boolean automaticVideoChange) {
        WritableMap event = Arguments.createMap();
        event.putInt("index", index);
        event.putBoolean("automaticVideoChange", automaticVideoChange);
        emit(onExoHighlightsVideoChanged, event);

    }

    /**
     * Receives the player's duration in milliseconds, already narrowed to int by the caller.
     */
    public void onExoHighlightsVideoDurationChanged(int duration) {
        WritableMap event = Arguments.createMap();
        event.putInt("duration", duration);
        emit(onExoHighlightsVideoDurationChanged, event);
    }


    private void emit(@HighlightsEvents String eventType, WritableMap eventData) {
        eventEmitter.emit(eventType,eventData);
    }
}
