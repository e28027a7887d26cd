/*
 * Polls a position source on the main thread at a fixed interval and passes each available
 * position to a listener. The runnable reschedules itself on every tick from construction onward
 * but reports only while resumed, and it starts paused. destroy removes pending ticks and drops
 * both callbacks.
 */
package com.lorritia.nativePlayer;

import android.os.Handler;
import android.os.Looper;

public class PlayerProgressUpdater implements Runnable {
  private final Handler handler;
  private PositionRetriever positionRetriever;
  private PositionListener positionListener;

  private final long intervalMs;

  private boolean paused;
  private boolean destroyed;


  public PlayerProgressUpdater(PositionRetriever retriever, long intervalMs, PositionListener updater) {
    this.positionRetriever = retriever;
    this.positionListener = updater;

    this.intervalMs = intervalMs;
    this.paused = true;
    this.destroyed = false;
    handler = new Handler(Looper.getMainLooper());

    handler.post(this);
  }

  @Override
  public void run() {
    if (!this.paused) {
      this.updateProgress();
    }
    // Rescheduled even while paused, so after resume the next report comes within one interval
    // without reposting.
    handler.postDelayed(this, intervalMs);
  }

  public void pause() {
    this.paused = true;
  }

  public void resume() {
    this.paused = false;
    // Reports at once on resume instead of waiting up to intervalMs.
    this.updateProgress();
  }

  public void updateProgress() {
    if (this.positionRetriever != null && this.positionListener != null) {
      Long position = this.positionRetriever.getCurrentPosition();
      // If position is unavailable, don't fire progress event
      if (position != null) {
        // A null position from the retriever skips the report for this tick.
        positionListener.onProgress(position);
      }
    }
  }

  public void destroy() {
    handler.removeCallbacks(this); // Stop any pending tasks
    this.positionRetriever = null;
    this.positionListener = null;
  }



  public interface PositionRetriever {
    Long getCurrentPosition();
  }


  public interface PositionListener {
    void onProgress(long position);
  }
}
