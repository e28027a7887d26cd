/*
 * A React Native native view that acts as the portrait container for the shared video player view,
 * mirroring the landscape component with the orientations swapped. Setting isVisible to true
 * registers it as the holder's portraitView and, when the configuration is portrait, moves the
 * player view into it. Attachment in any non-portrait configuration hides its parent container
 * instead. The constructor registers attach and host lifecycle listeners, whose resume, pause and
 * destroy callbacks only log. destroy unregisters both.
 */
package com.lorritia.higlightsPlayer.playerView;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorritia.higlightsPlayer.NativeHighlightsPlayer;

public class HighlightsPlayerViewComponent extends FrameLayout implements View.OnAttachStateChangeListener, LifecycleEventListener {
    public static final String TAG = "HighlightsPlayerViewComponent";

    /**
     * A random id used only in log messages to tell instances apart; it is not guaranteed to
     * differ between instances.
     */
    private int componentId = (int) (Math.random() * (Integer.MAX_VALUE));
    private ThemedReactContext context;
    private final NativeHighlightsPlayer player;
    private boolean isInBackground = false;

    public HighlightsPlayerViewComponent(ThemedReactContext context) {
        this(context, null);
    }

    public HighlightsPlayerViewComponent(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightsPlayerViewComponent(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "constructor(): " + componentId);
        this.context = context;
        player = NativeHighlightsPlayer.getPlayerInstance();
        this.addOnAttachStateChangeListener(this);
        context.addLifecycleEventListener(this);
    }

    /**
     * A false value is ignored: the registration in the holder stays and the player view is not
     * moved.
     */
    public void setIsVisible(boolean isVisible) {
        if (isVisible) {
            // Overwrites any earlier portrait registration, so the last instance made visible
            // receives the player.
            HighlightsPlayerViewHolder.getInstance(context).portraitView = this;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Passing true selects the portrait branch; in landscape the component is only
                // registered, and the holder moves the player here when the orientation callback
                // reports portrait.
                HighlightsPlayerViewHolder.getInstance(context).attachWrapperViewToPlayerViewComponent(true);
            }
        }
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    @SuppressLint("WrongCall")
    @Override
    public void requestLayout() {
        super.requestLayout();

        Log.d(TAG, "requestLayout");
        // measure and lay out again after this pass so that the child views get laid out too
        post(measureAndLayout);
    }

    /**
     * Re-measures with the current width and height as exact specs and lays out at the current
     * bounds, so this view keeps its frame while its children get a fresh pass.
     */
    private final Runnable measureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.d(TAG, "onViewAttachedToWindow: " + view);
        // Any configuration other than portrait, including landscape or undefined, hides the
        // parent container on attach.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            HighlightsPlayerViewHolder.getInstance(context).hideParentView(view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.d(TAG, "onViewDetachedFromWindow: " + view);
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume: " + componentId + ", isInBackground: " + isInBackground);
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause: " + componentId + ", isInBackground: " + isInBackground);
    }
    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy: " + componentId + ", isInBackground: " + isInBackground);
    }

    /**
     * Called from the view manager's onDropViewInstance; the holder keeps its portraitView
     * reference afterwards.
     */
    public void destroy() {
        Log.d(TAG, "destroy: " + componentId);
        removeOnAttachStateChangeListener(this);
        context.removeLifecycleEventListener(this);
    }

}
