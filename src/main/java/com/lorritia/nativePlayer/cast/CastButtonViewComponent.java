/*
 * A Cast route button view for React Native that starts hidden and links itself to the shared
 * NativePlayer only while the host is in the foreground. The constructor sets up the button with
 * the Cast framework and registers for host lifecycle events. Resume attaches the button to the
 * player, while pause, host destroy and an explicit destroy() detach it. destroy() also stops
 * listening, so later host events cannot attach the button again.
 */
package com.lorritia.nativePlayer.cast;

import android.annotation.SuppressLint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.mediarouter.app.MediaRouteButton;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.uimanager.ThemedReactContext;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.lorritia.nativePlayer.NativePlayer;

@SuppressLint("ViewConstructor")
public class CastButtonViewComponent extends MediaRouteButton implements LifecycleEventListener {
  public static final String TAG = "RCTCastButtonView";

  private final NativePlayer player;
  private boolean isInBackground;
  /**
   * A random id used only in log messages, to tell instances apart.
   */
  private int componentId = (int) (Math.random() * Integer.MAX_VALUE);
  private ThemedReactContext context;

  public CastButtonViewComponent(ThemedReactContext context) {
    this(context, null);
  }

  public CastButtonViewComponent(ThemedReactContext context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CastButtonViewComponent(ThemedReactContext context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Log.d(TAG, "PlayerComponent:constructor(): " + componentId);

    this.context = context;
    // The player is read once, so every attach and detach goes to the same instance.
    this.player = NativePlayer.getPlayerInstance();
    CastButtonFactory.setUpMediaRouteButton(context, this);
    // The view starts hidden, and nothing in this class makes it visible.
    this.setVisibility(View.GONE);
    context.addLifecycleEventListener(this);
  }

  @Override
  public void setId(int id) {
    super.setId(id);
  }

  public void destroy() {
    Log.d(TAG, "destroy: " + componentId);
    // The listener is removed before detaching, so a later onHostResume cannot attach a view that
    // was already dropped.
    context.removeLifecycleEventListener(this);
    detachFromPlayer();
  }

  private void attachToPlayer() {
    player.attachMediaRouteButton(this);
  }

  private void detachFromPlayer() {
    player.detachMediaRouteButton(this);
  }

  @Override
  public void onHostResume() {
    Log.d(TAG, "onHostResume: " + componentId + ", isInBackground: " + isInBackground);
    attachToPlayer();
    // isInBackground is only read in the log lines, so it has no effect on behaviour.
    isInBackground = false;
  }

  @Override
  public void onHostPause() {
    Log.d(TAG, "onHostPause: " + componentId + ", isInBackground: " + isInBackground);
    detachFromPlayer();
    isInBackground = true;
  }

  @Override
  public void onHostDestroy() {
    Log.d(TAG, "onHostDestroy: " + componentId + ", isInBackground: " + isInBackground);
    detachFromPlayer();
  }

}
