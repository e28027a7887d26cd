// Stands in for the IMA SDK's AdsManager (com.google.ads.interactivemedia.v3.api): plays the tag's linear
// ads in order through the app's VideoAdPlayer and turns its callbacks into AdEvents.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.ads.interactivemedia.v3.api.AdEvent.AdEventType;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
  private static final AdEventType[] QUARTILES =
      {AdEventType.FIRST_QUARTILE, AdEventType.MIDPOINT, AdEventType.THIRD_QUARTILE};

  private final List<Ad> ads;
  private final VideoAdPlayer player;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
  private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
  private final VideoAdPlayer.VideoAdPlayerCallback callback = new PlayerCallback();

  private int index = -1;
  @Nullable private AdMediaInfo mediaInfo;
  private boolean adLoaded;
  private boolean adEnded;
  private boolean paused;
  private boolean destroyed;
  private int quartilesReached;

  AdsManager(List<Ad> ads, VideoAdPlayer player) {
    this.ads = ads;
    this.player = player;
  }

  public void addAdEventListener(AdEvent.AdEventListener listener) {
    eventListeners.add(listener);
  }

  public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    errorListeners.add(listener);
  }

  /**
   * Ignores the rendering settings, which the real SDK applies, for instance to choose the UI
   * elements shown over the ad.
   */
  public void init(AdsRenderingSettings settings) {
  }

  /** Starts the first ad; later calls do nothing. */
  public void start() {
    if (index >= 0 || destroyed) {
      return;
    }
    // Starts the first ad without firing CONTENT_PAUSE_REQUESTED, which the real SDK fires before
    // an ad break.
    player.addCallback(callback);
    loadAd(0);
  }

  public void pause() {
    if (!playing() || paused) {
      return;
    }
    paused = true;
    player.pauseAd(mediaInfo);
    fire(AdEventType.PAUSED, ads.get(index));
  }

  public void resume() {
    if (!playing() || !paused) {
      return;
    }
    paused = false;
    if (adLoaded) {
      player.playAd(mediaInfo);
    }
    fire(AdEventType.RESUMED, ads.get(index));
  }

  /** Stops the ad player; no event follows. */
  public void destroy() {
    if (destroyed) {
      return;
    }
    destroyed = true;
    if (mediaInfo != null) {
      player.stopAd(mediaInfo);
    }
    // Not removed at once: this may run inside the player's own callback loop.
    mainHandler.post(() -> player.removeCallback(callback));
  }

  /** Position of the playing ad, or null while none plays. */
  @Nullable
  public AdProgressInfo getAdProgressInfo() {
    if (!playing()) {
      return null;
    }
    VideoProgressUpdate progress = player.getAdProgress();
    return progress.getCurrentTimeMs() < 0 ? null : new AdProgressInfo(progress.getCurrentTimeMs() / 1000.0);
  }

  private boolean playing() {
    return !destroyed && mediaInfo != null && !adEnded;
  }

  private void loadAd(int adIndex) {
    index = adIndex;
    adLoaded = false;
    adEnded = false;
    quartilesReached = 0;
    mediaInfo = new AdMediaInfo(ads.get(adIndex).mediaUrl);
    player.loadAd(mediaInfo, ads.get(adIndex).getAdPodInfo());
  }

  private void next() {
    if (destroyed) {
      return;
    }
    if (index + 1 < ads.size()) {
      loadAd(index + 1);
    } else {
      fire(AdEventType.ALL_ADS_COMPLETED, null);
    }
  }

  private void fire(AdEventType type, @Nullable Ad ad) {
    AdEvent event = new AdEvent(type, ad);
    for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
      listener.onAdEvent(event);
    }
  }

  private final class PlayerCallback implements VideoAdPlayer.VideoAdPlayerCallback {
    private boolean isCurrent(AdMediaInfo info) {
      return playing() && info == mediaInfo;
    }

    @Override
    public void onLoaded(AdMediaInfo info) {
      if (!isCurrent(info) || adLoaded) {
        return;
      }
      adLoaded = true;
      fire(AdEventType.LOADED, ads.get(index));
      if (isCurrent(info) && !paused) {
        player.playAd(info);
      }
    }

    @Override
    public void onPlay(AdMediaInfo info) {
      if (isCurrent(info)) {
        fire(AdEventType.STARTED, ads.get(index));
      }
    }

    @Override
    public void onPause(AdMediaInfo info) {
    }

    @Override
    public void onResume(AdMediaInfo info) {
    }

    /**
     * Fires only the quartile events here; the real SDK also fires AD_PROGRESS, and
     * SKIPPABLE_STATE_CHANGED once the skip offset passes, which this never fires.
     */
    @Override
    public void onAdProgress(AdMediaInfo info, VideoProgressUpdate update) {
      if (!isCurrent(info)) {
        return;
      }
      Ad ad = ads.get(index);
      double durationMs = update.getDurationMs() > 0 ? update.getDurationMs() : ad.getDuration() * 1000;
      while (durationMs > 0 && quartilesReached < 3
          && update.getCurrentTimeMs() >= durationMs * (quartilesReached + 1) / 4) {
        fire(QUARTILES[quartilesReached++], ad);
      }
    }

    @Override
    public void onBuffering(AdMediaInfo info) {
    }

    @Override
    public void onEnded(AdMediaInfo info) {
      if (!isCurrent(info)) {
        return;
      }
      adEnded = true;
      fire(AdEventType.COMPLETED, ads.get(index));
      mainHandler.post(AdsManager.this::next);
    }

    @Override
    public void onContentComplete() {
    }

    @Override
    public void onVolumeChanged(AdMediaInfo info, int volume) {
    }

    @Override
    public void onError(AdMediaInfo info) {
      if (!isCurrent(info)) {
        return;
      }
      adEnded = true;
      AdErrorEvent event = new AdErrorEvent(new AdError(AdError.MEDIA_FILE_ERROR, "Cannot play ad media " + info.getUrl(), null));
      for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
        listener.onAdError(event);
      }
    }
  }
}
