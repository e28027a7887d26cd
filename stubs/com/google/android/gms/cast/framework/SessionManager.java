// Stands in for Google Cast's SessionManager (com.google.android.gms.cast.framework): holds the
// session the CastContext stand-in opens while the host reports a connected device.
package com.google.android.gms.cast.framework;

import androidx.annotation.Nullable;

public class SessionManager {
  @Nullable CastSession currentSession;

  SessionManager() {
  }

  /** Returns null while no device is connected. */
  @Nullable
  public CastSession getCurrentCastSession() {
    return currentSession;
  }
}
