/*
 * A React Native native view that serves as the landscape container for the shared video player
 * view. When its isVisible prop turns true, it registers itself with the shared
 * HighlightsPlayerViewHolder. If the configuration is already landscape, it also asks the holder
 * to move the player view into it. When attached in any other orientation, it asks the holder to
 * hide its parent container. The constructor subscribes to its own attach events and to the
 * context's host lifecycle events, and destroy removes both subscriptions.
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

public class HighlightsPlayerLandscapeViewComponent extends FrameLayout implements View.OnAttachStateChangeListener, LifecycleEventListener {
    public static final String TAG = "HighlightsPlayerLandscapeViewComponent";

    /**
     * A random id used only in log messages to tell instances apart; nothing prevents two
     * instances drawing the same value.
     */
    private int componentId = (int) (Math.random() * (Integer.MAX_VALUE));
    private ThemedReactContext context;
    private final NativeHighlightsPlayer player;
    private boolean isInBackground = false;

    public HighlightsPlayerLandscapeViewComponent(ThemedReactContext context) {
        this(context, null);
    }

    public HighlightsPlayerLandscapeViewComponent(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors end here, and the two listener registrations made below are undone
     * in destroy.
     */
    public HighlightsPlayerLandscapeViewComponent(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "constructor(): " + componentId);
        this.context = context;
        player = NativeHighlightsPlayer.getPlayerInstance();
        this.addOnAttachStateChangeListener(this);
        context.addLifecycleEventListener(this);
    }

    /**
     * A false value does nothing: the component stays registered in the holder and the player view
     * is not moved away.
     */
    public void setIsVisible(boolean isVisible) {
        if (isVisible) {
            // Registering replaces any previously registered landscape view, so the most recent
            // instance made visible receives the player.
            HighlightsPlayerViewHolder.getInstance(context).landscapeView = this;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Passing false selects the landscape branch in the holder; in portrait only the
                // registration is kept, and the holder's orientation callback does the attaching
                // when the device turns.
                HighlightsPlayerViewHolder.getInstance(context).attachWrapperViewToPlayerViewComponent(false);
            }
        }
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
     * Kept in a field so every requestLayout posts the same Runnable; measuring with EXACTLY specs
     * of the current width and height and laying out at the current bounds leaves this view's own
     * frame unchanged.
     */
    private final Runnable measureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    @Override
    public void onViewAttachedToWindow(View view) {
        // Runs on every attach; any configuration value other than landscape, including undefined,
        // hides the parent container so this slot takes no space.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            HighlightsPlayerViewHolder.getInstance(context).hideParentView(view);
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        Log.d(TAG, "onViewDetachedFromWindow: " + view);
    }

    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {

    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }


    /**
     * Called by the view manager when React drops the view; it does not clear the holder's
     * landscapeView reference.
     */
    public void destroy() {
        Log.d(TAG, "destroy: " + componentId);
        removeOnAttachStateChangeListener(this);
        context.removeLifecycleEventListener(this);
    }

}
