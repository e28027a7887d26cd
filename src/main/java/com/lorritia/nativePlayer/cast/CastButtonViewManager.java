/*
 * A React Native view manager that exposes the cast button under the name "RCTCastButtonView". It
 * builds one component per view instance and calls destroy() when React drops the view, which
 * stops the lifecycle listener and detaches the view from the player.
 */
package com.lorritia.nativePlayer.cast;

import androidx.annotation.NonNull;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class CastButtonViewManager extends SimpleViewManager<CastButtonViewComponent> {
  public static final String REACT_CLASS = "RCTCastButtonView";

  /**
   * Holds only the most recently created view: each createViewInstance overwrites it, and dropping
   * a view does not clear it.
   */
  private CastButtonViewComponent viewComponent;


  public CastButtonViewManager() {
  }

  @NonNull
  @Override
  protected CastButtonViewComponent createViewInstance(@NonNull ThemedReactContext reactContext) {
    viewComponent = new CastButtonViewComponent(reactContext);
    return viewComponent;
  }

  @Override
  public void onDropViewInstance(@NonNull CastButtonViewComponent view) {
    super.onDropViewInstance(view);
    view.destroy();
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // No custom bubbling events are declared, so the map is empty.
    return MapBuilder.builder().build();
  }

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }
}
