// Stands in for the IMA SDK's VideoAdPlayer (com.google.ads.interactivemedia.v3.api.player): the app's
// player that the ads manager drives, and the callbacks it reports back through.
package com.google.ads.interactivemedia.v3.api.player;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;

public interface VideoAdPlayer {
  void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo);

  void playAd(AdMediaInfo adMediaInfo);

  void pauseAd(AdMediaInfo adMediaInfo);

  void stopAd(AdMediaInfo adMediaInfo);

  VideoProgressUpdate getAdProgress();

  int getVolume();

  void release();

  void addCallback(VideoAdPlayerCallback videoAdPlayerCallback);

  void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback);

  interface VideoAdPlayerCallback {
    void onLoaded(AdMediaInfo adMediaInfo);

    void onPlay(AdMediaInfo adMediaInfo);

    void onPause(AdMediaInfo adMediaInfo);

    void onResume(AdMediaInfo adMediaInfo);

    void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate);

    void onBuffering(AdMediaInfo adMediaInfo);

    void onEnded(AdMediaInfo adMediaInfo);

    void onContentComplete();

    void onVolumeChanged(AdMediaInfo adMediaInfo, int volume);

    void onError(AdMediaInfo adMediaInfo);
  }
}
