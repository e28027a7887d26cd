/*
 * Registers the landscape view with React Native as RCTVideoPlayerLandscapeView, creates a
 * PlayerLandscapeViewComponent for each instance and destroys it when React drops the view. It
 * accepts commands but handles none, and exports no bubbling events.
 */
package com.lorritia.nativePlayer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class PlayerLandscapeViewManager extends SimpleViewManager<PlayerLandscapeViewComponent> {
  public static final String TAG = "RCTVideoPlayerLandscape";
  public static final String REACT_CLASS = "RCTVideoPlayerLandscapeView";

  /**
   * Holds only the most recently created view; earlier instances are not tracked.
   */
  private PlayerLandscapeViewComponent viewComponent;

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @NonNull
  @Override
  protected PlayerLandscapeViewComponent createViewInstance(@NonNull ThemedReactContext reactContext) {
      this.viewComponent = new PlayerLandscapeViewComponent(reactContext);
      return viewComponent;
  }


  @Override
  public void onDropViewInstance(@NonNull PlayerLandscapeViewComponent view) {
    // destroy runs after the base drop, releasing the view's orientation helper and its attach and
    // lifecycle listeners.
    super.onDropViewInstance(view);
    view.destroy();
  }


  @Override
  public void receiveCommand(@NonNull final PlayerLandscapeViewComponent view, String commandId, @Nullable ReadableArray args) {
    try {
      android.util.Log.e(TAG, "commandId=" + commandId + ": " + (args != null ? args.toString() : ""));

      // No command ids are handled: each command is logged and ignored, and any exception is
      // logged rather than passed back to React.
      switch (commandId) {
        default:
          break;
      }
    } catch (Exception e) {
      android.util.Log.e(TAG, "receiveCommand failed", e);
    }
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    return MapBuilder.builder()
        .build();
  }

}
