/*
 * Enumerates ad formats, each pairing a label with a MIME type, and fills two lookup maps when the
 * class loads so that either string can be turned back into its constant.
 */
package com.lorritia.nativeAdPlayer.types;

import java.util.HashMap;
import java.util.Map;

public enum AdPlayerAdFormat {
  VAST("VAST", "text/xml");

  /**
   * Filled once by the static block below; if two constants shared a label or MIME type, only the
   * later one would remain.
   */
  private static final Map<String, AdPlayerAdFormat> BY_LABEL = new HashMap<>();
  private static final Map<String, AdPlayerAdFormat> BY_MIMETYPE = new HashMap<>();

  public final String label;
  public final String mimeType;

  AdPlayerAdFormat(String label, String mimeType) {
    this.label = label;
    this.mimeType = mimeType;
  }

  static {
    for (AdPlayerAdFormat adPlayerAdFormat : values()) {
      BY_LABEL.put(adPlayerAdFormat.label, adPlayerAdFormat);
      BY_MIMETYPE.put(adPlayerAdFormat.mimeType, adPlayerAdFormat);
    }
  }

  /**
   * Returns null for a null or unmatched string, because HashMap.get finds no entry.
   */
  public static AdPlayerAdFormat fromLabel(String label) {
    return BY_LABEL.get(label);
  }

  public static AdPlayerAdFormat fromMimeType(String mimeType) {
    return BY_MIMETYPE.get(mimeType);
  }
}
