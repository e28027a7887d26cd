// Stands in for the IMA SDK's AdProgressInfo (com.google.ads.interactivemedia.v3.api): the playing ad's
// position, in seconds.
package com.google.ads.interactivemedia.v3.api;

public class AdProgressInfo {
  private final double currentTime;

  AdProgressInfo(double currentTime) {
    this.currentTime = currentTime;
  }

  public double getCurrentTime() {
    return currentTime;
  }
}
