/*
 * A React view container that hides itself unless the current device orientation is in a list set
 * from JS. Its own OrientationHelper calls onOrientationChanged, which sets visibility.
 * setOrientations and onHostResume both force a fresh orientation event, so visibility is
 * recomputed at once rather than at the next rotation. The constructor registers a lifecycle
 * listener and creates the helper, and destroy must be called to release both.
 */
package com.lorritia.orientation;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LimitOrientationViewComponent extends ReactViewGroup implements OrientationListener, LifecycleEventListener {

    public static final String TAG = "RCTLimitOrientationView";


    private final ThemedReactContext context;
    private final OrientationHelper orientationHelper;
    /**
     * Random id used only to tell instances apart in log lines.
     */
    private int componentId = (int) (Math.random() * Integer.MAX_VALUE);

    /**
     * Starts empty, which means the view stays visible in every orientation until a list is set.
     */
    private List<Orientation> orientations = new ArrayList<>();
    private Orientation currentOrientation;
    /**
     * Set on pause and cleared on resume, and only ever written to the logs here.
     */
    private boolean isInBackground;
    private boolean useTextureView = false;

    public LimitOrientationViewComponent(ThemedReactContext context) {
        super(context);
        this.context = context;
        this.orientationHelper = new OrientationHelper(context, this, TAG);
        this.context.addLifecycleEventListener(this);
    }

    /**
     * The list is stored before the forced event, because onOrientationChanged reads it to decide
     * visibility.
     */
    public void setOrientations(List<Orientation> orientations) {
        Log.d(LimitOrientationViewComponent.TAG, "setOrientations(): "+ orientations);
        this.orientations = orientations;
        this.orientationHelper.forceOrientationChangedEvent();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
    }

    /**
     * Stops the helper's orientation updates and unregisters from host lifecycle events, so it is
     * not called after the view is dropped.
     */
    public void destroy() {
        Log.d(TAG, "destroy: " + componentId);
        this.orientationHelper.destroy();
        this.context.removeLifecycleEventListener(this);
    }

    @Override
    public void onOrientationChanged(Orientation orientation, Orientation prevOrientation) {
        // An empty list means no restriction. For example, with a list of [PORTRAIT] and
        // LANDSCAPE_LEFT reported, setVisible is false.
        boolean setVisible = orientations.size() == 0 || orientations.contains(orientation);

        // GONE rather than INVISIBLE, so the hidden view also takes no layout space.
        setVisibility(setVisible ? VISIBLE : GONE);
    }


    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume: " + componentId + ", isInBackground: " + this.isInBackground);
        // While paused, the device may have rotated, so the event is replayed to bring visibility
        // back in line.
        orientationHelper.forceOrientationChangedEvent();
        isInBackground = false;
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause: " + componentId + ", isInBackground: " + this.isInBackground);
        isInBackground = true;
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy: " + componentId + ", isInBackground: " + this.isInBackground);
    }
}
