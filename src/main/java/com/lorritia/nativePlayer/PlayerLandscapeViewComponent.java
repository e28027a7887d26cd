/*
 * Native view that shows or hides its enclosing root view, based on device orientation, the shared
 * player visibility flag and whether a highlights view is active. On construction it stores itself
 * in the shared PlayerViewHolder, starts an orientation helper and listens for attach-state and
 * host lifecycle changes. Attaching resolves the root view and forces an orientation event so the
 * visibility decision runs again; detaching drops the root view, which turns show and hide into
 * no-ops. destroy must be called to unregister the helper and both listeners.
 */
package com.lorritia.nativePlayer;

import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.lorritia.higlightsPlayer.playerView.HighlightsPlayerViewHolder;
import com.lorritia.orientation.Orientation;
import com.lorritia.orientation.OrientationHelper;
import com.lorritia.orientation.OrientationListener;
import com.lorritia.viewFinder.ViewFinder;

public class PlayerLandscapeViewComponent extends FrameLayout implements View.OnAttachStateChangeListener, OrientationListener, LifecycleEventListener {
  public static final String TAG = "RCTVideoPlayerLandscape";

  // Parent view
  private ThemedReactContext context;
  @Nullable
  private View rootView;

  // Modules
  private final OrientationHelper orientationHelper;

  /**
   * Random number used only in log lines to tell instances apart.
   */
  private int componentId = (int) (Math.random() * Integer.MAX_VALUE);
  /**
   * Set on pause and cleared on resume; read only for logging.
   */
  private boolean isInBackground= false;


  public PlayerLandscapeViewComponent(ThemedReactContext context) {
    this(context, null);
  }

  public PlayerLandscapeViewComponent(ThemedReactContext context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PlayerLandscapeViewComponent(ThemedReactContext context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    Log.d(TAG,"constructor(): " + componentId);
    // Registers this instance as the landscape view in the holder for this context; a later
    // instance overwrites an earlier one.
    PlayerViewHolder.getInstance(context).landscapeView = this;

    this.context = context;

    // Modules
    orientationHelper = new OrientationHelper(context, this, TAG);

    // View state
    addOnAttachStateChangeListener(this);

    // React context
    context.addLifecycleEventListener(this);
  }

  @Override
  public void setId(int id) {
    super.setId(id);
  }

  public void destroy() {
    Log.d(TAG, "destroy: " + componentId);

    orientationHelper.destroy();

    removeOnAttachStateChangeListener(this);
    context.removeLifecycleEventListener(this);
  }


  public void show() {
    // rootView is set only while attached, so calls before attach or after detach do nothing.
    if (rootView == null) return;

    Log.d(TAG, "show()");
    rootView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    if (rootView == null) return;

    Log.d(TAG, "hide()");
    // INVISIBLE keeps the root view's layout space, unlike GONE.
    rootView.setVisibility(View.INVISIBLE);
  }



  @Override
  public void onViewAttachedToWindow(@NonNull View v) {
    Log.d(TAG, "onViewAttachedToWindow: " + v);
    // Resolved again on each attach from ViewFinder with CoordinatorLayout and 2; a null result
    // leaves show and hide as no-ops.
    rootView = ViewFinder.findRootView(this, CoordinatorLayout.class, 2);
    // Force an "orientation changed" event in order to pick up any orientation changes that happened
    // while this component was detached
    orientationHelper.forceOrientationChangedEvent();
  }

  @Override
  public void onViewDetachedFromWindow(@NonNull View v) {
    Log.d(TAG, "onViewDetachedFromWindow: " + v);
    rootView = null;
  }

  @Override
  public void onOrientationChanged(Orientation orientation, Orientation prevOrientation) {
    // Any orientation other than PORTRAIT or PORTRAIT_DOWN counts as landscape.
    boolean isLandscape = orientation != Orientation.PORTRAIT && orientation != Orientation.PORTRAIT_DOWN;
    // Reads visibility from the shared holder and writes the landscape state back to it, so the
    // holder always holds the latest orientation result.
    boolean visible = PlayerViewHolder.getInstance(context).visible;
    PlayerViewHolder.getInstance(context).isLandscape = isLandscape;

    // An active highlights view hides this one whatever the orientation. Otherwise it shows only
    // when landscape and visible are both true: a non-portrait orientation with visible false
    // still hides.
    if (HighlightsPlayerViewHolder.getInstance(context).isHighlightsView()) {
      hide();
    } else {
      if (isLandscape && visible) {
        show();
      } else {
        hide();
      }
    }
  }

  @Override
  public void onHostResume() {
    Log.d(TAG, "onHostResume: " + componentId + ", isInBackground: " + isInBackground);

    isInBackground = false;
    // Runs the visibility decision again on return to the foreground, in case the orientation
    // changed while paused.
    orientationHelper.forceOrientationChangedEvent();
  }

  @Override
  public void onHostPause() {
    Log.d(TAG, "onHostPause: " + componentId + ", isInBackground: " + isInBackground);

    isInBackground = true;
  }

  /**
   * Releases nothing; cleanup is done in destroy, which the view manager calls when React drops
   * the view.
   */
  @Override
  public void onHostDestroy() {
    Log.d(TAG, "onHostDestroy: " + componentId + ", isInBackground: " + isInBackground);

  }

}
