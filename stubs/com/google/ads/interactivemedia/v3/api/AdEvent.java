// Stands in for the IMA SDK's AdEvent (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

import androidx.annotation.Nullable;

public class AdEvent {
  public enum AdEventType {
    LOADED, STARTED, AD_PROGRESS, FIRST_QUARTILE, MIDPOINT, THIRD_QUARTILE, COMPLETED, ALL_ADS_COMPLETED,
    PAUSED, RESUMED, CLICKED, TAPPED, SKIPPABLE_STATE_CHANGED, SKIPPED
  }

  public interface AdEventListener {
    void onAdEvent(AdEvent adEvent);
  }

  private final AdEventType type;
  @Nullable private final Ad ad;

  AdEvent(AdEventType type, @Nullable Ad ad) {
    this.type = type;
    this.ad = ad;
  }

  public AdEventType getType() {
    return type;
  }

  /** The ad the event is about; null for ALL_ADS_COMPLETED. */
  @Nullable
  public Ad getAd() {
    return ad;
  }
}
