/*
 * Tracks which way the current activity's display is turned and reports changes to an
 * OrientationListener. The constructor registers ComponentCallbacks on the React context and
 * decides once whether the screen's natural orientation is portrait; that flag stays fixed for the
 * helper's lifetime. On each configuration change, the callbacks wait for the next global layout
 * of the activity's content view, then re-read the display rotation and map it to an Orientation.
 * The listener is notified only if the value changed. currentOrientation is shared by all paths,
 * stays null until the first successful read, and registration lasts until destroy() is called.
 */
package com.lorritia.orientation;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactContext;

public class OrientationHelper {
    public static final String TAG = "OrientationHelper";
    private final ReactContext context;
    private final boolean isNaturalPortrait;
    private OrientationListener orientationListener;
    private Orientation currentOrientation;
    public String source;
    private final Callbacks callbacks = new Callbacks();

    public OrientationHelper(ReactContext context, OrientationListener orientationListener, String source) {
        this.context = context;
        this.orientationListener = orientationListener;
        this.source = source;
        this.context.registerComponentCallbacks(callbacks);

        int naturalOrientation = getScreenNaturalOrientation();
        this.isNaturalPortrait = naturalOrientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Re-reads the rotation on every call rather than returning a cached value, so it reflects the
     * display even between configuration events.
     */
    public Orientation getCurrentOrientation() {
        return callbacks.getCurrentOrientation();
    }

    /**
     * Notifies the listener even when the orientation did not change; the previous value may be
     * null if nothing was read before.
     */
    public void forceOrientationChangedEvent() {
        callbacks.forceOrientationChangedEvent();
    }

    public void destroy() {
        this.context.unregisterComponentCallbacks(callbacks);
    }

    private class Callbacks implements ComponentCallbacks {
        @Override
        public void onLowMemory() {
            // ignore
        }

        public Orientation getCurrentOrientation() {
            updateOrientation();
            return currentOrientation;
        }

        public void forceOrientationChangedEvent() {
            Orientation prevOrientation = currentOrientation;
            updateOrientation();
            if (orientationListener != null) {
                orientationListener.onOrientationChanged(currentOrientation, prevOrientation);
            }
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Without an activity there is no content view to wait on, so this configuration
            // change is dropped and no event is sent.
            if (context.getCurrentActivity() == null) {
                return;
            }
            View contentView = context.getCurrentActivity().findViewById(android.R.id.content);
            if (contentView == null) {
                return;
            }
            // Defers the read to the next layout pass, so the rotation is taken after the view
            // hierarchy has laid out for the new configuration.
            contentView.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    Orientation prev = currentOrientation;
                                    updateOrientation(); // update current orientation
                                    Log.d(TAG, "[onConfigurationChanged] source: " + source + ", prev: " + prev + ", current: " + currentOrientation);

                                    // This is a reference comparison, and a null prev differs from
                                    // any computed value, so the first reading is always reported.
                                    // If several configuration changes queue listeners before a
                                    // layout pass, the later ones see no change and stay silent.
                                    if (prev != currentOrientation) {
                                        if (orientationListener != null) {
                                            orientationListener.onOrientationChanged(currentOrientation, prev);
                                        }
                                    }

                                    // Each listener is one-shot: it removes itself after its first
                                    // run, so listeners do not pile up across configuration
                                    // changes.
                                    contentView
                                            .getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                            });
        }

        /**
         * Natural portrait maps rotation 0/90/180/270 to
         * PORTRAIT/LANDSCAPE_LEFT/PORTRAIT_DOWN/LANDSCAPE_RIGHT. Natural landscape maps them to
         * LANDSCAPE_LEFT/PORTRAIT/LANDSCAPE_RIGHT/PORTRAIT_DOWN.
         */
        private Orientation updateOrientation() {
            Activity currentActivity = context.getCurrentActivity();
            if (currentActivity == null) {
                // With no activity or no display, the last known value is kept and returned
                // unchanged, which may still be null.
                return currentOrientation;
            }

            Display display;
            // On Android R (API 30) and later, the activity's own display is used; older versions
            // fall back to the window manager's default display.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                display = currentActivity.getDisplay();
            } else {
                WindowManager windowManager = currentActivity.getWindowManager();
                display = windowManager.getDefaultDisplay();
            }

            if (display == null) {
                return currentOrientation;
            }

            int rotation = display.getRotation();

            switch (rotation) {
                case Surface.ROTATION_90:
                    if (isNaturalPortrait) {
                        currentOrientation = Orientation.LANDSCAPE_LEFT;
                    } else {
                        currentOrientation = Orientation.PORTRAIT;
                    }
                    break;
                case Surface.ROTATION_180:
                    if (isNaturalPortrait) {
                        currentOrientation = Orientation.PORTRAIT_DOWN;
                    } else {
                        currentOrientation = Orientation.LANDSCAPE_RIGHT;
                    }
                    break;
                case Surface.ROTATION_270:
                    if (isNaturalPortrait) {
                        currentOrientation = Orientation.LANDSCAPE_RIGHT;
                    } else {
                        currentOrientation = Orientation.PORTRAIT_DOWN;
                    }
                    break;
                case Surface.ROTATION_0 :
                // Any rotation value outside the four constants is treated like ROTATION_0.
                default:
                    if (isNaturalPortrait) {
                        currentOrientation = Orientation.PORTRAIT;
                    } else {
                        currentOrientation = Orientation.LANDSCAPE_LEFT;
                    }
                    break;
            }

            return currentOrientation;
        }
    }

    /**
     * get screen orientation.
     *
     * @return ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
     */
    public int getScreenNaturalOrientation() {
        // This is read once, at construction time. For example, a large tablet held landscape at
        // ROTATION_0 is found to be natural landscape, so ROTATION_90 later maps to PORTRAIT.
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = manager.getDefaultDisplay().getRotation();
        // The mask keeps only the screen-size bits, so small and normal layouts count as phones
        // and large or xlarge layouts do not.
        boolean isPhone =
                (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        < Configuration.SCREENLAYOUT_SIZE_LARGE;
        Log.d(TAG, "isPhone: " + isPhone);

        if (isPhone) {
            return Configuration.ORIENTATION_PORTRAIT;
        }

        // A landscape configuration at rotation 0 or 180, or a portrait configuration at 90 or
        // 270, means the unrotated screen is wider than tall. Every other combination is treated
        // as natural portrait.
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
                && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)
                && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        return Configuration.ORIENTATION_PORTRAIT;
    }
}
