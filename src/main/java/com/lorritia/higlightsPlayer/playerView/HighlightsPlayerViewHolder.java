/*
 * A process-wide singleton that owns the one player view and moves it between the registered
 * portrait and landscape containers. Components register through the public portraitView and
 * landscapeView fields and call attachWrapperViewToPlayerViewComponent. An OrientationHelper
 * created with the holder reports orientation changes to onOrientationChanged, which calls the
 * same method. Each move detaches the player view from its current parent and adds it as the first
 * child of the target component. It then shows the target's parent container and hides the other
 * one, recursively enabling or disabling every descendant.
 */
package com.lorritia.higlightsPlayer.playerView;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.view.ReactViewGroup;
import com.lorritia.higlightsPlayer.NativeHighlightsPlayer;
import com.lorritia.orientation.Orientation;
import com.lorritia.orientation.OrientationHelper;
import com.lorritia.orientation.OrientationListener;

public class HighlightsPlayerViewHolder implements OrientationListener {
    public static final String TAG = "HighlightsPlayerViewHolder";

    private final OrientationHelper orientationHelper;
    private ReactContext context;
    /**
     * Created by the first getInstance call and then kept; the context captured at that point is
     * reused for all later calls.
     */
    private static HighlightsPlayerViewHolder instance;
    public HighlightsPlayerViewComponent portraitView;
    public HighlightsPlayerLandscapeViewComponent landscapeView;
    private final NativeHighlightsPlayer player = NativeHighlightsPlayer.getPlayerInstance();

    private HighlightsPlayerViewHolder(ReactContext context) {
        this.context = context;

        // This holder is passed as the listener whose onOrientationChanged receives the
        // orientation updates.
        orientationHelper = new OrientationHelper(context, this, TAG);
    }

    @Override
    public void onOrientationChanged(Orientation newOrientation, Orientation prevOrientation) {
        // Any new orientation other than PORTRAIT or PORTRAIT_DOWN attaches the player to the
        // landscape view.
        attachWrapperViewToPlayerViewComponent(newOrientation == Orientation.PORTRAIT
                || newOrientation == Orientation.PORTRAIT_DOWN);
    }

    /**
     * Only the first caller's context is used; once the instance exists, later arguments are
     * ignored.
     */
    public static HighlightsPlayerViewHolder getInstance(ReactContext context) {
        if (instance == null) {
            instance = new HighlightsPlayerViewHolder(context);
        }
        return instance;
    }

    public void attachWrapperViewToPlayerViewComponent(boolean isPortrait) {
        // Does nothing until at least one component has registered. With only the other one
        // registered, the player is detached and no container is shown.
        if (!isHighlightsView()) {
            return;
        }
        // A view can have only one parent, so it is detached first; addView on a view that still
        // has a parent throws IllegalStateException.
        removeViewFromParent(player.getVideoPlayerView());
        if (isPortrait) {
            Log.d(TAG, "attaching to portrait");
            // Index 0 places the player view first among the component's children, so any later
            // children draw on top of it.
            if (portraitView != null) portraitView.addView(player.getVideoPlayerView(), 0);
        } else {
            Log.d(TAG, "attaching to landscape");
            if (landscapeView != null) landscapeView.addView(player.getVideoPlayerView(), 0);
        }

        // Visibility is toggled on the components' parents, not on the components themselves; a
        // null component is skipped by the show and hide methods.
        if (isPortrait) {
            hideParentView(landscapeView);
            showParentView(portraitView);
        } else {
            showParentView(landscapeView);
            hideParentView(portraitView);
        }
    }

    /**
     * Returns a boxed Boolean, which is auto-unboxed where it is tested.
     */
    public Boolean isHighlightsView() {
        return landscapeView != null || portraitView != null;
    }

    private void removeViewFromParent(View view) {
        // Assumes the parent, when present, is a ViewGroup.
        ViewGroup parent = ((ViewGroup) view.getParent());
        if (parent != null) {
            parent.removeView(view);
        }
    }

    public void showParentView(View view) {
        // Find the container that holds the player and show it
        ReactViewGroup parent = view != null ? (ReactViewGroup) view.getParent() : null;
        if (parent != null) {
            parent.setVisibility(View.VISIBLE);
            showChildren(parent);
        }
    }

    public void hideParentView(View view) {
        if (view != null) {
            // Find the container that holds the player and hide it
            ReactViewGroup parent = (ReactViewGroup) view.getParent();
            if (parent != null) {
                parent.setVisibility(View.GONE);
                hideChildren(parent);
            }
        }
    }

    /**
     * Depth first: every descendant is disabled and set to GONE before the group itself, so the
     * player view inside the container is hidden as well.
     */
    private void hideChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                hideChildren(vg.getChildAt(i));
            }
        }
        v.setEnabled(false);
        v.setVisibility(View.GONE);
    }

    /**
     * Reverses hideChildren by setting every descendant VISIBLE and enabled, including views that
     * were hidden or disabled for other reasons.
     */
    private void showChildren(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int numChildren = vg.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                showChildren(vg.getChildAt(i));
            }
        }
        v.setEnabled(true);
        v.setVisibility(View.VISIBLE);
    }
}
