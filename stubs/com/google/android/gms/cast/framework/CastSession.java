// Stands in for Google Cast's CastSession (com.google.android.gms.cast.framework): one connection to
// the host's device, with the media client of its receiver.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession {
  private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

  CastSession() {
  }

  /**
   * Never null here, while the Cast SDK's getRemoteMediaClient may return null.
   */
  public RemoteMediaClient getRemoteMediaClient() {
    return remoteMediaClient;
  }
}
