// Stands in for the IMA SDK's AdsRenderingSettings (com.google.ads.interactivemedia.v3.api).
package com.google.ads.interactivemedia.v3.api;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a copy of the requested UI elements, which nothing reads.
 */
public class AdsRenderingSettings {
  private Set<UiElement> uiElements = Collections.emptySet();

  AdsRenderingSettings() {
  }

  public void setUiElements(Set<UiElement> uiElements) {
    this.uiElements = new HashSet<>(uiElements);
  }
}
