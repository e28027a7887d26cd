// Stands in for Google Cast's MediaTrack (com.google.android.gms.cast): one track of the media on a receiver.
package com.google.android.gms.cast;

import androidx.annotation.Nullable;

/**
 * Immutable track record set wholly by one constructor, unlike the Cast SDK, which sets name,
 * language and subtype through a Builder.
 */
public class MediaTrack {
  public static final int TYPE_TEXT = 1;
  public static final int TYPE_AUDIO = 2;
  public static final int TYPE_VIDEO = 3;
  public static final int SUBTYPE_UNKNOWN = 0;
  public static final int SUBTYPE_SUBTITLES = 1;
  public static final int SUBTYPE_CAPTIONS = 2;

  private final long id;
  private final int type;
  private final int subtype;
  @Nullable private final String name;
  @Nullable private final String language;

  public MediaTrack(long id, int type, int subtype, @Nullable String name, @Nullable String language) {
    this.id = id;
    this.type = type;
    this.subtype = subtype;
    this.name = name;
    this.language = language;
  }

  public long getId() {
    return id;
  }

  public int getType() {
    return type;
  }

  public int getSubtype() {
    return subtype;
  }

  @Nullable
  public String getName() {
    return name;
  }

  @Nullable
  public String getLanguage() {
    return language;
  }
}
