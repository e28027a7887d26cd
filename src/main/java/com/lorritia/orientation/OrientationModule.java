/*
 * Registers the JavaScript bridge module "RCTOrientation" and forwards its orientation calls to a
 * NativeOrientation instance. All work runs through one Handler on the main looper. initialize()
 * posts the creation of the instance, and every @ReactMethod posts its call afterwards through
 * callOrientation. Because they share one queue, calls posted after initialize() run after the
 * instance exists. Any call that runs while the instance is still null is silently dropped.
 */
package com.lorritia.orientation;

import android.os.Handler;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

public class OrientationModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "RCTOrientation";
    public static final String TAG = "RCTOrientation";
    private final ReactApplicationContext context;
    private final Handler orientationThreadHandler;
    private NativeOrientation orientation;

    OrientationModule(ReactApplicationContext context) {
        super(context);
        Log.d(TAG, "constructor()");

        this.context = context;
        // Bound to the main looper, so creation and every forwarded call run one at a time on the
        // main thread.
        this.orientationThreadHandler = new Handler(context.getMainLooper());
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public void initialize() {
        super.initialize();
        Log.d(TAG, "initialize()");

        this.orientationThreadHandler.post(
                () -> {
                    OrientationEventEmitter events = new OrientationEventEmitter(context);
                    orientation = NativeOrientation.createInstance(context, events);
                });
    }

    @ReactMethod
    public void initOrientation(ReadableMap optionsIn) {
        Log.d(TAG, "initOrientation()");
        InitOrientationOptions options = new InitOrientationOptions();
        callOrientation(() -> orientation.initOrientation(options));
    }

    @ReactMethod
    public void hideLandscapeView(boolean value) {}

    @ReactMethod
    public void toggleOrientation() {
        Log.d(TAG, "toggleOrientation()");
        callOrientation(() -> orientation.toggleOrientation());
    }

    @ReactMethod
    public void forceOrientation(final String orientationIn) {
        Log.d(TAG, "forceOrientation(): " + orientation);
        // The label is converted on the calling thread before posting. The local name shadows the
        // field, so the lambda reaches the instance through this.orientation.
        final Orientation orientation = Orientation.fromLabel(orientationIn);
        callOrientation(() -> this.orientation.forceOrientation(orientation));
    }

    @ReactMethod
    public void lockOrientation(final String orientationIn) {
        Log.d(TAG, "lockOrientation(): " + orientation);
        final Orientation orientation = Orientation.fromLabel(orientationIn);
        callOrientation(() -> this.orientation.lockOrientation(orientation));
    }

    @ReactMethod
    public void unlockOrientation() {
        Log.d(TAG, "unlockOrientation()");
        callOrientation(() -> orientation.unlockOrientation());
    }

    /**
     * The null check happens when the task runs, not when it is posted, so it sees whether the
     * queued creation has finished.
     */
    private void callOrientation(Runnable runnable) {
        orientationThreadHandler.post(
                () -> {
                    if (orientation == null) {
                        return;
                    }

                    runnable.run();
                });
    }
}
