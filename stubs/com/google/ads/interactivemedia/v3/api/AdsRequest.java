// Stands in for the IMA SDK's AdsRequest (com.google.ads.interactivemedia.v3.api): the ad tag to load.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
  private String adTagUrl;

  AdsRequest() {
  }

  public void setAdTagUrl(String adTagUrl) {
    this.adTagUrl = adTagUrl;
  }

  public String getAdTagUrl() {
    return adTagUrl;
  }
}
