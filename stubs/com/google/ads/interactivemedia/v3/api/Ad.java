// Stands in for the IMA SDK's Ad (com.google.ads.interactivemedia.v3.api): one linear ad of the VAST
// document (its first MediaFile, Duration and skipoffset).
package com.google.ads.interactivemedia.v3.api;

public class Ad {
  final String mediaUrl;
  private final double duration;
  private final double skipTimeOffset;
  private final AdPodInfo adPodInfo;

  Ad(String mediaUrl, double duration, double skipTimeOffset, AdPodInfo adPodInfo) {
    this.mediaUrl = mediaUrl;
    this.duration = duration;
    this.skipTimeOffset = skipTimeOffset;
    this.adPodInfo = adPodInfo;
  }

  /** Duration in seconds. */
  public double getDuration() {
    return duration;
  }

  /** Seconds after which the ad may be skipped, or -1 when it may not. */
  public double getSkipTimeOffset() {
    return skipTimeOffset;
  }

  public boolean isSkippable() {
    return skipTimeOffset != -1;
  }

  public AdPodInfo getAdPodInfo() {
    return adPodInfo;
  }
}
