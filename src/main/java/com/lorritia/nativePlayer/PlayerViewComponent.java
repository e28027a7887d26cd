/*
 * A React Native FrameLayout that hosts the shared player view and ad view inside one wrapper and
 * moves that wrapper between three containers: itself for portrait, a landscape component, and the
 * root view of a PiP activity, all looked up in PlayerViewHolder. The constructor registers this
 * view as the holder's portrait view, takes the two player singletons, stacks their views in the
 * wrapper and attaches it. Orientation changes and PiP enable/disable all go through
 * attachWrapperViewToPlayerViewComponent, which prefers PiP, then landscape when not portrait,
 * else portrait. Host lifecycle events are forwarded to both players, except that backgrounding is
 * held back while PiP is active.
 */
package com.lorritia.nativePlayer;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorritia.higlightsPlayer.playerView.HighlightsPlayerViewHolder;
import com.lorritia.nativeAdPlayer.NativeAdPlayer;
import com.lorritia.nativePlayer.pip.PipActivity;
import com.lorritia.orientation.Orientation;
import com.lorritia.orientation.OrientationHelper;
import com.lorritia.orientation.OrientationListener;

public class PlayerViewComponent extends FrameLayout implements View.OnAttachStateChangeListener, OrientationListener, LifecycleEventListener {

    public static final String TAG = "RCTVideoPlayerView";
    /**
     * The random id only appears in log messages, to tell instances apart.
     */
    private int componentId = (int) (Math.random() * Integer.MAX_VALUE);
    private boolean isInBackground = false;
    private boolean pipAutoSwitch = true;
    /**
     * Measures and lays out the children again at this view's current size, so views added from
     * native code get real bounds.
     */
    private final Runnable measureAndLayout = () -> {
        measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        layout(getLeft(), getTop(), getRight(), getBottom());
    };

    private final ViewGroup wrapperView;
    private final NativeAdPlayer adPlayer;
    private final NativePlayer player;
    private ThemedReactContext context;
    private final OrientationHelper orientationHelper;

    public PlayerViewComponent(ThemedReactContext context) {
        this(context, null);
    }

    public PlayerViewComponent(ThemedReactContext context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerViewComponent(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Log.d(TAG, "constructor(): " + componentId);
        // The holder keeps one portrait view, so the most recently constructed component replaces
        // any earlier one.
        PlayerViewHolder.getInstance(context).portraitView = this;
        this.context = context;
        adPlayer = NativeAdPlayer.getPlayerInstance();
        player = NativePlayer.getPlayerInstance();
        orientationHelper = new OrientationHelper(context, this, TAG);

        addOnAttachStateChangeListener(this);
        context.addLifecycleEventListener(this);


        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        this.wrapperView = new FrameLayout(context);
        this.wrapperView.setLayoutParams(params);

        final View adView = adPlayer.getAdPlayerView();
        final View playerView = player.getVideoPlayerView();
        // An Android view can have only one parent and addView throws if it already has one, so
        // both views are detached from wherever a previous component placed them.
        removeViewFromParent(playerView);
        removeViewFromParent(adView);
        // The player view is added first and the ad view second, so the ad is drawn on top.
        this.wrapperView.addView(playerView);
        this.wrapperView.addView(adView);
        // Passing true means portrait, but if a PiP activity is recorded the wrapper goes there
        // instead.
        attachWrapperViewToPlayerViewComponent(true);
    }

    @Override
    public void setId(int id) {
        super.setId(id);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
        // Posting defers the extra measure-and-layout pass until after the current one finishes.
        post(measureAndLayout);
    }

    //---------- OnAttachStateChangeListener @START
    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d(TAG, "onViewAttachedToWindow: " + v);
        // Asks the orientation helper, which reports to this component, to emit its event again so
        // the wrapper is placed for the current orientation.
        orientationHelper.forceOrientationChangedEvent();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        Log.d(TAG, "onViewDetachedFromWindow: " + v);
    }
    //---------- OnAttachStateChangeListener @END

    //---------- OnOrientationChanged @START
    @Override
    public void onOrientationChanged(Orientation value, Orientation prevOrientation) {
        // Only PORTRAIT and PORTRAIT_DOWN count as portrait; any other value sends the wrapper to
        // the landscape view when one exists.
        boolean isPortrait = value == Orientation.PORTRAIT || value == Orientation.PORTRAIT_DOWN;
        // While the highlights view is active, orientation changes leave the wrapper where it is.
        if (HighlightsPlayerViewHolder.getInstance(context).isHighlightsView()) return;
        attachWrapperViewToPlayerViewComponent(isPortrait);
    }
    //---------- OnOrientationChanged @END

    //---------- LifecycleEventListener @START
    @Override
    public void onHostResume() {
        Log.d(TAG, "onHostResume: " + componentId + ", isInBackground: " + isInBackground);
        // disablePip reads this flag to decide whether the players must be backgrounded.
        isInBackground = false;
        orientationHelper.forceOrientationChangedEvent();
        adPlayer.onForeground();
        player.onForeground();
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "onHostPause: " + componentId + ", isInBackground: " + isInBackground);
        isInBackground = true;
        // While a PiP activity is recorded, the players keep running on pause; the flag is still
        // set, so disablePip can background them later.
        if (PlayerViewHolder.getInstance(context).pipView != null) return;
        adPlayer.onBackground();
        player.onBackground();
    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "onHostDestroy: " + componentId + ", isInBackground: " + isInBackground);
        adPlayer.onDestroy();
        player.onDestroy();
    }
    //---------- LifecycleEventListener @END

    public void destroy() {
        Log.d(TAG, "destroy: " + componentId);
        orientationHelper.destroy();
        removeOnAttachStateChangeListener(this);
        context.removeLifecycleEventListener(this);
    }

    public void enablePip() {
        // The true argument only matters if no PiP activity is recorded; otherwise the wrapper
        // moves into the PiP root.
        attachWrapperViewToPlayerViewComponent(true);
    }

    public void disablePip() {
        PipActivity pipView = PlayerViewHolder.getInstance(context).pipView;
        if (pipView != null) {
            // Emptying the PiP root detaches the wrapper so it can be added back to this view.
            pipView.rootView.removeAllViews();
        }
        // The holder must be cleared before reattaching, otherwise
        // attachWrapperViewToPlayerViewComponent would pick the PiP branch again.
        PlayerViewHolder.getInstance(context).pipView = null;
        player.onPipChanged(false);
        attachWrapperViewToPlayerViewComponent(true);
        // onHostPause skipped backgrounding while PiP was active, so it is applied now if the host
        // is still paused.
        if (isInBackground) {
            adPlayer.onBackground();
            player.onBackground();
        }
    }

    private void attachWrapperViewToPlayerViewComponent(boolean isPortrait) {
        PipActivity pipView = PlayerViewHolder.getInstance(context).pipView;
        PlayerLandscapeViewComponent landscapeView = PlayerViewHolder.getInstance(context).landscapeView;
        if (pipView != null) {
            // Skipping this case avoids adding the wrapper twice and calling onPipChanged(true)
            // again.
            if (wrapperView.getParent() == pipView.rootView) {
                Log.d(TAG, "PlayerView already attached to PIP");
            } else {
                Log.d(TAG, "attaching to PIP");
                removeViewFromParent(wrapperView);
                if (landscapeView != null) {
                    landscapeView.removeView(wrapperView);
                }
                pipView.rootView.addView(wrapperView);
                player.onPipChanged(true);
            }
        } else if (!isPortrait && landscapeView != null) {
            Log.d(TAG, "attaching to landscape");
            if (removeViewFromParentAndShouldAdd(wrapperView, landscapeView)) {
                // Index 0 puts the wrapper beneath any other children of the target.
                landscapeView.addView(wrapperView, 0);
            }
        } else {
            Log.d(TAG, "attaching to portrait");
            if (removeViewFromParentAndShouldAdd(wrapperView, this)) {
                this.addView(wrapperView, 0);
            }
        }
    }

    private void removeViewFromParent(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent instanceof ViewGroup) {
            parent.removeView(view);
        }
    }

    /**
     * Returns true when the caller should add the view: it was removed from a different parent, or
     * it had no parent. It returns false when the view is already in the target, because then
     * parent equals target, parent is not null, and the final check fails.
     */
    private boolean removeViewFromParentAndShouldAdd(View view, View target) {
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != target) {
            if (parent instanceof ViewGroup) {
                parent.removeView(view);
                return true;
            }
        }
        return parent == null;
    }

}
