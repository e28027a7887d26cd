/*
 * Shared orientation controller for the React app. It forwards orientation changes from
 * OrientationHelper to JS through OrientationEventEmitter, and it changes the activity's requested
 * orientation on request. A lock is stored and, on API 29 and later, applied again after each
 * activity resume. A forced orientation is temporary: a device-sensor listener waits until the
 * physical device has matched the forced axis for ten readings in a row, then may hand rotation
 * back to the system, depending on the auto-rotate setting. Instances come only through
 * createInstance and getInstance, which share one static instance.
 */
package com.lorritia.orientation;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactContext;
import com.reactnativenavigation.react.NavigationModule;
import com.lorritia.nativePlayer.PlayerViewHolder;

public class NativeOrientation implements OrientationListener {

    public static final String TAG = "RCTOrientation";

    /**
     * Shared instance set by the first createInstance call and reused by later calls.
     */
    private static NativeOrientation instance;

    /**
     * Number of consecutive sensor readings on the forced axis needed before
     * monitorAndUnlockOrientation acts.
     */
    private static int MAXIMUM_ROTATION_EVENTS = 10;

    private final ReactContext context;
    private final OrientationHelper orientationHelper;

    private OrientationEventEmitter eventEmitter;
    private NavigationModule uiManagerModule;

    /**
     * Used only while system auto-rotate is off. A value of -1 means nothing is recorded, 1 means
     * the orientation before the last change was PORTRAIT, and 0 means it was any other
     * orientation.
     */
    private int previousAutoRotateDisabledOrientation = -1;

    /**
     * Sensor listener from the latest force; each new force disables and replaces it.
     */
    private OrientationEventListener unlockOrientationEventListener;
    private final Application.ActivityLifecycleCallbacks callbacks = new Callbacks();
    /**
     * Orientation to apply again on activity resume. It is null after an unlock and is never set
     * by forceOrientation.
     */
    private Orientation lockedOrientation;
    /**
     * Orientation reported before the most recent change, read by the auto-rotate-off branch of
     * the force monitor.
     */
    private Orientation previousOrientation;
    /**
     * Count of consecutive matching readings for the current force, shared with the listener's
     * callback.
     */
    private int rotationCount = 0;

    public NativeOrientation(ReactContext context, OrientationEventEmitter eventEmitter) {
        Log.d(TAG, "constructor()");

        this.context = context;
        this.orientationHelper = new OrientationHelper(context, this, TAG);

        this.initialiseOrientation(eventEmitter);

        // Lifecycle callbacks are registered only on API 29 and later, and only if an activity
        // exists at construction. Otherwise locks are not applied again on resume.
        if (Build.VERSION.SDK_INT >= 29) {
            Activity currentActivity = context.getCurrentActivity();
            if (currentActivity != null) {
                currentActivity.registerActivityLifecycleCallbacks(callbacks);
            }
        }
    }

    /**
     * Only the first call uses the context passed in. Later calls keep the original context and
     * helper, and only swap in the new emitter and look up the navigation module again.
     */
    public static NativeOrientation createInstance(ReactContext context, OrientationEventEmitter eventEmitter) {
        if (instance == null) {
            instance = new NativeOrientation(context, eventEmitter);
        } else {
            instance.initialiseOrientation(eventEmitter);
        }
        return instance;
    }

    /**
     * Throws IllegalStateException if createInstance has not run yet.
     */
    public static NativeOrientation getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Orientation not created");
        }
        return instance;
    }

    /**
     * Sends onInitialised with the helper's current orientation. The emitter is always set,
     * because the constructor calls initialiseOrientation.
     */
    public void initOrientation(InitOrientationOptions initOptions) {
        Orientation currentOrientation = this.orientationHelper.getCurrentOrientation();
        this.eventEmitter.onInitialised(currentOrientation);
        Log.d(TAG, "InitialOrientation = " + currentOrientation);
    }

    public void toggleOrientation() {
        Orientation currentOrientation = this.orientationHelper.getCurrentOrientation();
        // PORTRAIT goes to LANDSCAPE_LEFT, and every other value, including PORTRAIT_DOWN and
        // LANDSCAPE_RIGHT, goes to PORTRAIT.
        this.forceOrientation(currentOrientation == Orientation.PORTRAIT  ? Orientation.LANDSCAPE_LEFT : Orientation.PORTRAIT);
    }

    /**
     * Does nothing for a null orientation or when no activity is current. Unlike lockOrientation,
     * it does not set lockedOrientation, so a resume does not apply the force again.
     */
    public void forceOrientation(Orientation orientation) {
        if (orientation == null) return;

        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        Log.d(TAG, "forcing orientation: " + orientation);

        int requestedOrientation = orientationToActivityInfoOrientation(orientation);
        boolean isPortrait = requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; /* is fixed portrait/portrait-down*/
        currentActivity.setRequestedOrientation(requestedOrientation);

        // Starts after the request, so the new listener replaces any earlier one and judges the
        // device against the axis just forced.
        this.monitorAndUnlockOrientation(isPortrait);
    }

    public void lockOrientation(Orientation orientation) {
        if (orientation == null) return;

        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        Log.d(TAG, "locking orientation: " + orientation);

        int requestedOrientation = orientationToActivityInfoOrientation(orientation);

        // Stored before the request so that Callbacks.onActivityResumed can apply the same lock
        // again later.
        lockedOrientation = orientation;
        currentActivity.setRequestedOrientation(requestedOrientation);
    }

    public void unlockOrientation() {
        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        Log.d(TAG, "unlocking orientation");
        // Clearing the field first stops a later resume from restoring the old lock. UNSPECIFIED
        // then lets the system choose the orientation.
        lockedOrientation = null;
        currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onOrientationChanged(Orientation orientation, Orientation prevOrientation) {
        Log.d(TAG, "Orientation: " + orientation);
        // prevOrientation is kept for monitorAndUnlockOrientation, which reads it when auto-rotate
        // is off.
        eventEmitter.onOrientationChange(orientation);
        previousOrientation = prevOrientation;
    }

    /**
     * Stops the helper's updates and any force monitor that is still listening.
     */
    public void destroy() {
        Log.d(TAG, "destroy");
        this.orientationHelper.destroy();
        if (this.unlockOrientationEventListener != null) {
            this.unlockOrientationEventListener.disable();
        }
    }

    public void syncOrientation() {
        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        Resources resources = currentActivity.getResources();
        // Any configuration other than ORIENTATION_LANDSCAPE, including an undefined one, is
        // treated as portrait.
        boolean isLandscape = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        this.applyOrientation(isLandscape);
    }

    /**
     * Landscape sets FLAG_FULLSCREEN, clears FLAG_FORCE_NOT_FULLSCREEN and hides the navigation
     * bar. Portrait does the reverse. setSystemUiVisibility replaces the whole flag set rather
     * than adding to it.
     */
    protected void applyOrientation(boolean isLandscape) {
        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        Log.d(TAG, "current systemUiVisibility = " + currentActivity.getWindow().getDecorView().getSystemUiVisibility());
        if (isLandscape) {
            currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 19) {
                // KitKat or later
                currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        } else { // Portrait
            currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= 19) {
                // KitKat or later
                currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Called from the constructor and again on each later createInstance. The module is looked up
     * by the name "RNNBridgeModule" and cast, so a module of another type under that name throws
     * ClassCastException.
     */
    private void initialiseOrientation(OrientationEventEmitter eventEmitter) {
        Log.d(TAG, "initialiseOrientation");
        this.eventEmitter = eventEmitter;
        this.uiManagerModule = (NavigationModule) this.context.getCatalystInstance().getNativeModule("RNNBridgeModule");
    }

    /**
     * PORTRAIT and PORTRAIT_DOWN both give fixed SCREEN_ORIENTATION_PORTRAIT, LANDSCAPE_RIGHT
     * gives REVERSE_LANDSCAPE, and LANDSCAPE_LEFT gives LANDSCAPE.
     */
    private int orientationToActivityInfoOrientation(Orientation orientation) {
        boolean isPortrait = orientation == Orientation.PORTRAIT || orientation == Orientation.PORTRAIT_DOWN;

        if (isPortrait) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Orientation.LANDSCAPE_RIGHT){
            return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        /* Default landscape-left */
        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Watches the raw sensor angle after a force. Portrait forces accept readings near 0 or 180
     * degrees, and landscape forces accept readings near 90 or 270. After MAXIMUM_ROTATION_EVENTS
     * consecutive matches it may pick a specific landscape side, then may release the request
     * depending on auto-rotate, and it always disables itself. With no current activity it does
     * nothing.
     */
    private void monitorAndUnlockOrientation(boolean portrait) {
        Activity currentActivity = context.getCurrentActivity();
        if (currentActivity == null) return;

        if (this.unlockOrientationEventListener != null) this.unlockOrientationEventListener.disable();
        // Each force counts its matching readings from zero.
        rotationCount = 0;

        this.unlockOrientationEventListener = new OrientationEventListener(currentActivity, SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int orientation) {
                Activity currentActivity = context.getCurrentActivity();

                if (currentActivity != null) {
                    final int secondarySensorPos = portrait ? 180 : 270;
                    // Worked example: for a landscape force, a reading of 95 passes as primary
                    // because 80 < 95 < 100, and a reading of 265 passes as secondary.
                    boolean primarySensor = epsilonCheck(orientation, portrait ? 0 : 90, 10);
                    boolean secondarySensor = epsilonCheck(orientation, secondarySensorPos, 10);
                    boolean validOrientation = primarySensor || secondarySensor;

                    if (validOrientation) {
                        rotationCount++;

                        // Reached on the tenth reading in a row, since any reading off the axis
                        // resets the count to zero.
                        if (rotationCount >= MAXIMUM_ROTATION_EVENTS) {
                            Log.d(TAG, "orientation re-enabled (rotated) " + orientation);
                            // Only landscape forces change orientation here. A reading near 270
                            // sets LANDSCAPE, and a reading near 90 sets REVERSE_LANDSCAPE.
                            // Portrait forces keep their fixed portrait request at this step.
                            if (secondarySensor) {
                                if (!portrait) {
                                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                }
                            } else if (primarySensor) {
                                if (!portrait) {
                                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                }
                            }

                            // Reads the system auto-rotate setting, and treats a missing setting
                            // as 0, which means off.
                            boolean previousAutoRotate = Settings.System.getInt(currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
                            if (previousAutoRotate) {
                                // With auto-rotate on, the recorded marker is discarded and the
                                // request is released to UNSPECIFIED.
                                previousAutoRotateDisabledOrientation = -1;
                                // re-enable accelerometer every rotation
                                currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            } else if (previousAutoRotateDisabledOrientation == -1) {
                                // The first force while auto-rotate is off only records whether
                                // the previous orientation was PORTRAIT, and leaves the forced
                                // orientation in place.
                                previousAutoRotateDisabledOrientation = previousOrientation == Orientation.PORTRAIT ? 1 : 0;
                            } else {
                                // A later force with auto-rotate off is released only if it
                                // matches the recorded marker. For example, with the marker at 1,
                                // a PORTRAIT force is released and the marker resets to -1, but a
                                // LANDSCAPE_LEFT force stays fixed.
                                if (
                                        (portrait && previousAutoRotateDisabledOrientation == 1)
                                                || (!portrait && previousAutoRotateDisabledOrientation != 1)
                                ) {
                                    currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    previousAutoRotateDisabledOrientation = -1;
                                }
                            }

                            // Disabling after handling means each force is evaluated once.
                            disable();
                        }
                    } else {
                        // Any reading off the axis restarts the count, so the matching readings
                        // must come one after another.
                        rotationCount = 0;
                    }
                } else {
                    // With no current activity the monitor stops and its count is cleared.
                    disable();
                    rotationCount = 0;
                }
            }

            // Both bounds are strict, so with b = 90 and epsilon = 10 the accepted readings are 81
            // to 99.
            private boolean epsilonCheck(int a, int b, int epsilon) {
                return a > b - epsilon && a < b + epsilon;
            }
        };
        this.unlockOrientationEventListener.enable();
    }

    /**
     * Activity lifecycle hooks. Only the resume and configuration-change hooks do any work.
     */
    private class Callbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
                // Posted to the activity's main looper, so the lock runs after this callback
                // returns. lockedOrientation is read when the post runs, not when it is queued.
                new Handler(activity.getMainLooper())
                        .post(() -> {
                            if (lockedOrientation != null) lockOrientation(lockedOrientation);
                        });
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityConfigurationChanged(Activity activity) {
            if (PlayerViewHolder.getInstance(context).pipView != null) {
                // Forcing PiP to update itself on orientation change
                Log.d(TAG, "onActivityConfigurationChanged - force orientationChangedEvent for PiP");
                orientationHelper.forceOrientationChangedEvent();
            }
        }
    }
}
