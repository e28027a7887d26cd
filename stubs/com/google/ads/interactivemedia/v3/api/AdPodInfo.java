// Stands in for the IMA SDK's AdPodInfo (com.google.ads.interactivemedia.v3.api): where an ad sits among
// the ads of one tag.
package com.google.ads.interactivemedia.v3.api;

public class AdPodInfo {
  private final int totalAds;
  private final int adPosition;
  private final double maxDuration;

  AdPodInfo(int totalAds, int adPosition, double maxDuration) {
    this.totalAds = totalAds;
    this.adPosition = adPosition;
    this.maxDuration = maxDuration;
  }

  public int getTotalAds() {
    return totalAds;
  }

  /** Position of the ad in the pod, from 1. */
  public int getAdPosition() {
    return adPosition;
  }

  /** Length of the whole pod in seconds. */
  public double getMaxDuration() {
    return maxDuration;
  }
}
