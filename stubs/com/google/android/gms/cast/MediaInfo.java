// Stands in for Google Cast's MediaInfo (com.google.android.gms.cast): the media a receiver loads.
package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {
  private final String contentId;
  private final List<MediaTrack> mediaTracks;

  public MediaInfo(String contentId, List<MediaTrack> mediaTracks) {
    this.contentId = contentId;
    this.mediaTracks = new ArrayList<>(mediaTracks);
  }

  public String getContentId() {
    return contentId;
  }

  public List<MediaTrack> getMediaTracks() {
    return mediaTracks;
  }
}
