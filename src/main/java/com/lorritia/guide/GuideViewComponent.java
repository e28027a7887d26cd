/*
 * Hosts the program guide as a React Native view. It inflates a layout holding an EpgFragment,
 * passes values set from JavaScript down to that fragment, and sends the fragment's scroll and
 * selection callbacks back to JavaScript as onDateChanged and onEpgPress events. The fragment is
 * found through the current activity's FragmentManager, so every setter expects the constructor to
 * have found it. lastSentDate records the last date sent out, which lets setSelectedDay ignore
 * that same value when JavaScript sends it back.
 */
package com.lorritia.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lorritia.R;

import java.time.Instant;

@SuppressLint("ViewConstructor")
public class GuideViewComponent extends LinearLayout implements EpgFragment.EpgInterface {

  public static final String TAG = "GuideViewComponent";

  private EpgFragment epgFragment;

  private Long lastSentDate = 0L;

  public GuideViewComponent(Context context) {
    super(context);
    Log.i(TAG, "Constructor");

    // drop a fragment left over from a previous instance
    findFragment();
    removeFragment();

    Log.i(TAG, "Inflating");

    // Inflate layout
    LinearLayout guideFrag = (LinearLayout) inflate(context, R.layout.guide_view, this);

    Button mButton = guideFrag.findViewById(R.id.custom_button);
    mButton.setOnClickListener((v) -> onButtonAction(System.currentTimeMillis()));

    // The fragment is looked up again after inflation so the field refers to the one from the new
    // layout; setInterfaceListener needs it to be non-null.
    findFragment();
    this.epgFragment.setInterfaceListener(this);
  }

  /**
   * Removes the fragment, then all child views, and then detaches this view from its parent.
   */
  public void onDestroy() {
    Log.i(TAG, "Destroying");
    removeFragment();

    removeAllViews();

    if (this.getParent() != null) {
      ((ViewGroup) this.getParent()).removeView(this);
    }
  }

  private void findFragment() {
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager != null) {
      this.epgFragment = (EpgFragment) fragmentManager.findFragmentById(R.id.frag_guide);
    }
  }

  private void removeFragment() {
    if (this.epgFragment != null) {
      FragmentManager fragmentManager = getFragmentManager();
      if (fragmentManager != null) {
        Log.i(TAG, "Removing EpgFragment from FragmentManager");
        // commitNow() removes it before returning, so a layout inflated next gets a new fragment.
        fragmentManager.beginTransaction().remove(this.epgFragment).commitNow();
        this.epgFragment = null;
      }
    }
  }

  /**
   * Returns null when there is no current activity, and in that case findFragment and
   * removeFragment do nothing.
   */
  private FragmentManager getFragmentManager() {
    ThemedReactContext reactContext = (ThemedReactContext) getContext();
    if (reactContext == null) {
      return null;
    }
    Activity activity = reactContext.getCurrentActivity();
    if (activity == null) {
      return null;
    }
    FragmentManager fragmentManager = activity.getFragmentManager();
    return fragmentManager;
  }

  private void onButtonAction(long dateTimeMillis){
    this.epgFragment.setSelectedDateTime(dateTimeMillis);
  }

  private void onDateChanged(long dateTimeMillis) {
    // Stored before the event goes out, so when JavaScript echoes this date back through
    // selectedDay it is ignored.
    this.lastSentDate = dateTimeMillis;

    WritableMap event = Arguments.createMap();
    // Sent as a double because WritableMap has no long type; epoch milliseconds stay exact below
    // 2^53.
    event.putDouble("date", dateTimeMillis);
    ReactContext reactContext = (ReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
      getId(), "onDateChanged", event);
  }

  private void onEpgPress(String epgId) {
    WritableMap event = Arguments.createMap();
    event.putString("epgId", epgId);
    ReactContext reactContext = (ReactContext) getContext();
    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
      getId(), "onEpgPress", event);
  }

  public void setNowMinute(Long dateTimeMillis) {
    System.out.println("[GuideViewComponent] setNowMinute");
    this.epgFragment.setNowMinute(dateTimeMillis);
  }

  public void setAvailableWidth(Long widthPx) {
    this.epgFragment.setAvailableWidth(widthPx);
  }

  public void setSelectedDay(Long dateTimeMillis) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      System.out.println("[GuideViewComponent] setSelectedDay: " + Instant.ofEpochMilli(dateTimeMillis));
    }
    // Long.equals compares values. After a scroll sends 5000, a selectedDay of 5000 is skipped and
    // 6000 is applied; lastSentDate starts at 0, so 0 is skipped too.
    if (this.lastSentDate.equals(dateTimeMillis)) {
      // do nothing
    } else {
      this.epgFragment.setSelectedDateTime(dateTimeMillis);
    }
  }

  public void setPrimeTime(Long dateTimeMillis) {
    System.out.println("[GuideViewComponent] setPrimeTime");
    // Unlike setSelectedDay, this is applied even when it matches lastSentDate.
    this.epgFragment.setSelectedDateTime(dateTimeMillis);
  }

  public void setSelectedProgram(String epgId) {
    this.epgFragment.selectProgram(epgId);
  }

  @Override
  public void onScrollDateChanged(long dateTimeMillis) {
    onDateChanged(dateTimeMillis);
  }

  @Override
  public void onEpgProgramSelected(String epgId) {
    onEpgPress(epgId);
  }

}
