/*
 * Exposes GuideViewComponent to React Native as RCTGuideView. It creates and destroys the
 * component, routes JavaScript props to the component passed into each setter, and declares the
 * two bubbling events the component emits. JavaScript numbers arrive as doubles and are truncated
 * to long before use.
 */
package com.lorritia.guide;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Date;
import java.util.Map;

public class GuideViewManager extends SimpleViewManager<GuideViewComponent>{

  public static final String REACT_CLASS = "RCTGuideView";

  /**
   * Holds only the most recently created component. The prop setters apply to their view argument.
   */
  private GuideViewComponent viewComponent;

  @Override
  protected GuideViewComponent createViewInstance(ThemedReactContext reactContext) {
    viewComponent = new GuideViewComponent(reactContext);
    return viewComponent;
  }

  @Override
  public void onDropViewInstance(GuideViewComponent view) {
    super.onDropViewInstance(view);
    // Destroys the dropped component, and clears the field only if it is the last one created.
    view.onDestroy();
    if (viewComponent == view) {
      viewComponent = null;
    }
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactProp(name = "nowMinute")
  public void setNowMinute(GuideViewComponent view, double nowMinute) {
    System.out.println("[GuideViewManager] Setting nowMinute "+ nowMinute);
    // The cast drops any fraction, so 1234.9 becomes 1234.
    view.setNowMinute((long) nowMinute);
  }

  @ReactProp(name = "selectedDay")
  public void setSelectedDay(GuideViewComponent view, double selectedDay) {
    long dtm = (long) selectedDay;
    System.out.println("[GuideViewManager] Setting selectedDay "+ new Date(dtm));
    // The component ignores this value when it equals the date it last reported through
    // onDateChanged.
    view.setSelectedDay(dtm);
  }

  @ReactProp(name = "availableWidth")
  public void setAvailableWidth(GuideViewComponent view, double availableWidth) {
    // A width in pixels, truncated like the other numeric props.
    view.setAvailableWidth((long) availableWidth);
  }

  @ReactProp(name = "nowPlayingEpgId")
  public void setNowPlayingEpgId(GuideViewComponent view, String epgId) {
    System.out.println("[GuideViewManager] Setting nowPlayingEpgId "+ epgId);
    // Forwarded to the fragment's selectProgram through the component.
    view.setSelectedProgram(epgId);
  }

  /**
   * These four props are accepted from JavaScript, but their values are only printed.
   */
  @ReactProp(name = "lengthDays")
  public void setLengthDays(GuideViewComponent view, int lengthDays) {
    System.out.println("[GuideViewManager] Setting lengthDays "+ lengthDays);
    // do nothing for now
  }

  @ReactProp(name = "beginOffsetDays")
  public void setBeginOffsetDays(GuideViewComponent view, int beginOffsetDays) {
    System.out.println("[GuideViewManager] Setting beginOffsetDays "+ beginOffsetDays);
    // do nothing for now
  }

  @ReactProp(name = "endOffsetDays")
  public void setEndOffsetDays(GuideViewComponent view, int endOffsetDays) {
    System.out.println("[GuideViewManager] Setting endOffsetDays "+ endOffsetDays);
    // do nothing for now
  }

  @ReactProp(name = "channelPackages")
  public void setChannelPackages(GuideViewComponent view, ReadableArray channelPackages) {
    System.out.println("[GuideViewManager] Setting channelPackages "+ channelPackages);
    // do nothing for now
  }

  @Override
  public Map getExportedCustomBubblingEventTypeConstants() {
    // Maps each native event name to the JavaScript prop that handles it in the bubbling phase;
    // the keys match the names GuideViewComponent passes to receiveEvent.
    return MapBuilder.builder()
      .put("onDateChanged",
        MapBuilder.of("phasedRegistrationNames",
          MapBuilder.of("bubbled", "onDateChanged")))
      .put("onEpgPress",
        MapBuilder.of("phasedRegistrationNames",
          MapBuilder.of("bubbled", "onEpgPress")))
      .build();
  }

}
