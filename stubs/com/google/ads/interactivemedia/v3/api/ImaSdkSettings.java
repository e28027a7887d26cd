// Stands in for the IMA SDK's ImaSdkSettings (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {
  private boolean debugMode;

  ImaSdkSettings() {
  }

  /**
   * Only stored here; the IMA SDK uses it to turn on debug mode.
   */
  public void setDebugMode(boolean debugMode) {
    this.debugMode = debugMode;
  }
}
