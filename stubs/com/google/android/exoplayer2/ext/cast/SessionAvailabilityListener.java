// Stands in for ExoPlayer's cast extension SessionAvailabilityListener (com.google.android.exoplayer2.ext.cast,
// not served on Maven Central).
package com.google.android.exoplayer2.ext.cast;

public interface SessionAvailabilityListener {
  void onCastSessionAvailable();

  void onCastSessionUnavailable();
}
