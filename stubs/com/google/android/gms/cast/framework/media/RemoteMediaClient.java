// Stands in for Google Cast's RemoteMediaClient (com.google.android.gms.cast.framework.media): keeps
// what the receiver was told to load and which of its tracks are active.
package com.google.android.gms.cast.framework.media;

import androidx.annotation.Nullable;

import com.google.android.gms.cast.MediaInfo;

public class RemoteMediaClient {
  @Nullable private MediaInfo mediaInfo;
  private long[] activeTrackIds = new long[0];

  /** Loads media on the receiver; a new load clears the active tracks. */
  public void load(MediaInfo mediaInfo) {
    // Takes effect at once; the Cast SDK's load is asynchronous and returns a PendingResult.
    this.mediaInfo = mediaInfo;
    this.activeTrackIds = new long[0];
  }

  @Nullable
  public MediaInfo getMediaInfo() {
    return mediaInfo;
  }

  public void setActiveMediaTracks(long[] trackIds) {
    this.activeTrackIds = trackIds.clone();
  }

  public long[] getActiveTrackIds() {
    return activeTrackIds.clone();
  }
}
