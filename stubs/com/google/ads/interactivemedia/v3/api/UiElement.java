// Stands in for the IMA SDK's UiElement (com.google.ads.interactivemedia.v3.api): ad UI parts the app may
// ask for (the stand-in draws none).
package com.google.ads.interactivemedia.v3.api;

public enum UiElement {
  AD_ATTRIBUTION,
  COUNTDOWN
}
