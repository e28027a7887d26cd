/*
 * Sends orientation events to JS through the device event emitter. Each event's body holds a
 * single "orientation" key set to the enum label. The StringDef annotation limits emit to the two
 * declared event names at lint time. Events lists only onOrientationChange, while onInitialised is
 * sent but not listed there.
 */
package com.lorritia.orientation;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class OrientationEventEmitter {

    public static final String onInitialised = "onInitialised";
    public static final String onOrientationChange = "onOrientationChange";
    public static final String[] Events;

    static {
        Events = new String[]{OrientationEventEmitter.onOrientationChange};
    }

    @StringDef(
            value = {
                    onInitialised,
                    onOrientationChange,
            }
    )

    @Retention(RetentionPolicy.SOURCE)
    @interface OrientationEvents {
    }

    private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

    OrientationEventEmitter(ReactContext reactContext) {
        // The JS emitter module is looked up once here and reused for every event.
        this.eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
    }

    /**
     * Dereferences orientation.label, so a null orientation throws NullPointerException before
     * anything is sent.
     */
    public void onInitialised(Orientation orientation) {
        WritableMap event = Arguments.createMap();
        event.putString("orientation", orientation.label);
        this.emit(onInitialised, event);
    }

    public void onOrientationChange(Orientation orientation) {
        WritableMap event = Arguments.createMap();
        event.putString("orientation", orientation.label);
        this.emit(onOrientationChange, event);
    }

    private void emit(@OrientationEvents String eventName, WritableMap body) {
        this.eventEmitter.emit(eventName, body);
    }
}
