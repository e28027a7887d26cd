/*
 * Plays IMA ad media on a local ExoPlayer that renders into a SurfaceView, or on a CastPlayer when
 * a Cast session is connected, and turns player events into IMA VideoAdPlayerCallback
 * notifications. IMA drives it through loadAd, playAd, pauseAd and stopAd. loadAd picks the player
 * from the cached cast state, sets one MP4 media item and prepares it. The running flag gates the
 * player listeners and the position queries, so events after stopImpl are dropped, while loaded
 * and started record whether onLoaded and onPlay have been sent for the current ad. onDestroy
 * releases both players and removes the cast listener.
 */
package com.lorritia.nativeAdPlayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.lorritia.nativePlayer.PlayerProgressUpdater;

import java.util.ArrayList;
import java.util.List;

public class ExoVideoAdPlayer
    implements VideoAdPlayer, Player.Listener, PlayerProgressUpdater.PositionListener,
        PlayerProgressUpdater.PositionRetriever, SurfaceHolder.Callback, CastStateListener {
  public static final String TAG = "ExoVideoAdPlayer";
  /**
   * Interval handed to the PlayerProgressUpdater, in milliseconds.
   */
  private static final long PROGRESS_UPDATE_INTERVAL_MS = 100L;
  private Context context;
  private View adVideoView;
  /**
   * True from a successful loadAd until stopImpl; while false, listener methods return early and
   * position and duration read as 0.
   */
  private boolean running = false;
  /**
   * Set on the first STATE_READY of the current ad so that onLoaded fires once; it also marks a
   * later STATE_IDLE as the end of cast playback.
   */
  private boolean loaded = false;
  /**
   * Separates the first isPlaying=true, which sends onPlay, from later ones, which send onResume.
   */
  private boolean started = false;
  /**
   * Read at construction and kept current by onCastStateChanged; setCurrentPlayer and
   * onPlayWhenReadyChanged both read it.
   */
  private int castState = CastState.NOT_CONNECTED;
  private CastContext castContext;
  private SimpleExoPlayer exoPlayer;
  private CastPlayer castPlayer;
  /**
   * Either exoPlayer or castPlayer, chosen only in the constructor and in loadAd, so connecting to
   * Cast in the middle of an ad does not move that ad.
   */
  private Player currentPlayer;
  private AdMediaInfo adMediaInfo;
  private AdPodInfo adPodInfo;
  /**
   * Callbacks registered by IMA; videoPlayerAdCallbacks passes each event on to every one of them.
   */
  private final List<VideoAdPlayerCallback> adCallbacks = new ArrayList<>(1);
  private final VideoAdPlayerCallbacks videoPlayerAdCallbacks = new VideoAdPlayerCallbacks();
  private PlayerProgressUpdater progressUpdater;
  /**
   * Filled again by each getCurrentPosition call instead of allocating a new Period.
   */
  private final Timeline.Period period = new Timeline.Period();

  /**
   * False here, so the view built below is a SurfaceView.
   */
  private boolean useTextureView = false;

  public ExoVideoAdPlayer(Context context) {
    this.context = context;

    // Init Cast stuff
    this.castContext = CastContext.getSharedInstance(context);
    // The current state is read before the listener is registered, so setCurrentPlayer has a valid
    // value even if no state change ever arrives.
    this.castState = castContext.getCastState();
    this.castContext.addCastStateListener(this);

    // Init ExoPlayer stuff
    this.adVideoView = this.useTextureView ? new TextureView(this.context) : new SurfaceView(this.context);
    this.exoPlayer = new SimpleExoPlayer.Builder(this.context).build();
    if (this.adVideoView instanceof TextureView) {
      this.exoPlayer.setVideoTextureView((TextureView) this.adVideoView);
    } else if (this.adVideoView instanceof SurfaceView) {
      // The holder callback added next only logs surface lifecycle events.
      this.exoPlayer.setVideoSurfaceHolder(((SurfaceView) this.adVideoView).getHolder());
      ((SurfaceView) this.adVideoView).getHolder().addCallback(this);
    }
    // Both players report to the same listener methods, so events from whichever player is not
    // current also arrive here.
    exoPlayer.addListener(this);

    // Init CastPlayer stuff
    this.castPlayer = new CastPlayer(castContext);
    this.castPlayer.addListener(this);

    setCurrentPlayer();

    // Created last, with this object serving as both its position source and its listener.
    this.progressUpdater = new PlayerProgressUpdater(this, PROGRESS_UPDATE_INTERVAL_MS, this);
  }

  public View getAdVideoView() {
    return this.adVideoView;
  }

  public void onForeground() {
    if (adVideoView instanceof GLSurfaceView) {
      ((GLSurfaceView) adVideoView).onResume();
    }
  }

  public void onBackground() {
    if (adVideoView instanceof GLSurfaceView) {
      ((GLSurfaceView) adVideoView).onPause();
    }
  }

  public void onDestroy() {
    if (adVideoView instanceof GLSurfaceView) {
      ((GLSurfaceView) adVideoView).onPause();
    }
    // The ad is stopped before the players are released, so per-ad state is cleared and stop
    // events are ignored.
    stopImpl();
    if (this.progressUpdater != null) {
      this.progressUpdater.destroy();
    }
    if (this.exoPlayer != null) {
      this.exoPlayer.removeListener(this);
      this.exoPlayer.release();
      this.exoPlayer = null;
    }
    this.castContext.removeCastStateListener(this);

    if (this.castPlayer != null) {
      this.castPlayer.removeListener(this);
      this.castPlayer.release();
      this.castPlayer = null;
    }
  }

  @Override
  public void loadAd(final AdMediaInfo adMediaInfo, final AdPodInfo adPodInfo) {
    Log.d(TAG, "loadAd");

    // Any earlier ad is stopped and the player chosen again, so a Cast session that started since
    // the previous ad is used now.
    stopImpl();
    setCurrentPlayer();

    // Null only when the chosen player has been released by onDestroy; running then stays false
    // and the later calls do nothing.
    if (this.currentPlayer == null) {
      Log.d(TAG, "END loadAd -> did not load ad due to no player");
      return;
    }

    this.adMediaInfo = adMediaInfo;
    this.adPodInfo = adPodInfo;

    // The MIME type is forced to MP4 rather than inferred from the URL.
    MediaItem mediaItem = MediaItem.fromUri(adMediaInfo.getUrl()).buildUpon().setMimeType(MimeTypes.VIDEO_MP4).build();

    MediaMetadata mediaMetadata = new MediaMetadata.Builder()
        .setTitle("Advertisement")
        .build();
    mediaItem = mediaItem.buildUpon().setMediaMetadata(mediaMetadata).build();

    // Playback starts at 0 ms of the item.
    this.currentPlayer.setMediaItem(mediaItem, 0);
    this.currentPlayer.prepare();

    // Set only after a successful prepare, so the early return above leaves the player inactive.
    this.running = true;
    Log.d(TAG, "END loadAd");
  }

  @Override
  public void playAd(final AdMediaInfo adMediaInfo) {
    // Does nothing before loadAd or after a stop. onPlay is not sent here but from
    // onIsPlayingChanged once playback actually starts.
    if (!this.running) return;
    Log.d(TAG, "playAd");
    this.currentPlayer.setPlayWhenReady(true);
  }

  @Override
  public void pauseAd(final AdMediaInfo adMediaInfo) {
    if (!this.running) return;
    this.currentPlayer.setPlayWhenReady(false);
  }

  @Override
  public void stopAd(final AdMediaInfo adMediaInfo) {
    Log.d(TAG, "stopAd");
    stopImpl();
  }

  @Override
  public VideoProgressUpdate getAdProgress() {
    if (!this.running) return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    long position = this.getCurrentPosition();
    long duration = this.getDuration();
    return new VideoProgressUpdate(position, duration);
  }

  @Override
  public int getVolume() {
    // IMA takes a percentage; the player's volume runs from 0 to 1.
    return Math.round(this.currentPlayer.getVolume() * 100);
  }

  @Override
  public void release() {
    // Only ends the current ad; the players themselves are released in onDestroy.
    stopImpl();
  }

  @Override
  public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
    this.adCallbacks.add(videoAdPlayerCallback);
  }

  @Override
  public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
    this.adCallbacks.remove(videoAdPlayerCallback);
  }

  @Override
  public void onPlaybackStateChanged(int playbackState) {
    if (!this.running) return;
    Log.d(TAG, "onPlaybackStateChanged(): " + playbackState);
    // Only the first READY sends onLoaded; a READY that follows buffering later in the same ad is
    // ignored.
    if (playbackState == Player.STATE_READY) {
      if (!this.loaded) {
        Log.d(TAG, "onPlaybackStateChanged(): " + "LOADED");
        this.loaded = true;

        this.updateProgress();
        this.videoPlayerAdCallbacks.onLoaded(this.adMediaInfo);
      }
    } else if (playbackState == Player.STATE_ENDED) {
      Log.d(TAG, "onPlaybackStateChanged(): STATE_ENDED");
      this.videoPlayerAdCallbacks.onEnded(this.adMediaInfo);
    } else if ((playbackState == Player.STATE_IDLE) && (loaded)) {
      Log.d(TAG, "onPlaybackStateChanged(): STATE_IDLE+loaded = Chromecast ended");
      this.videoPlayerAdCallbacks.onEnded(this.adMediaInfo);
    }
  }

  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    if (!this.running) return;

    Log.d(TAG, "onIsPlayingChanged(): " + isPlaying);

    // The exact position is pushed at each transition before the periodic updates start or pause.
    this.updateProgress();
    if (isPlaying) {
      this.resumeProgressUpdates();
    } else {
      this.pauseProgressUpdates();
    }

    this.currentPlayer.getPlayWhenReady();
    // Example: play sends onPlay and sets started; a pause then sends onPause and a later play
    // sends onResume. A false before the first true sends nothing.
    if (!this.started) {
      if (isPlaying) {
        this.videoPlayerAdCallbacks.onPlay(this.adMediaInfo);
        this.started = true;
      }
    } else if (isPlaying) {
      this.videoPlayerAdCallbacks.onResume(this.adMediaInfo);
    } else {
      this.videoPlayerAdCallbacks.onPause(this.adMediaInfo);
    }
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    if (!this.running) return;

    Log.d(TAG, "onPlayWhenReadyChanged(): playWhenReady=" + playWhenReady + ", reason=" + reason);

    // While casting, a user play or pause in READY or BUFFERING is passed on as an isPlaying
    // change so that IMA receives onPause and onResume. The check uses castState and castPlayer,
    // not currentPlayer.
    boolean isCastConnected = this.castState == CastState.CONNECTED;
    boolean isUserRequest = reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST;
    if (isCastConnected && isUserRequest) {
      int playbackState = this.castPlayer.getPlaybackState();
      if ((playbackState == Player.STATE_READY) || (playbackState == Player.STATE_BUFFERING)) {
        Log.d(TAG, "Simulating onIsPlayingChanged(): isPlaying=" + playWhenReady);
        this.onIsPlayingChanged(playWhenReady);
      }
    }
  }

  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    if (!this.running) return;
    // A seek or jump refreshes progress at once instead of waiting for the next interval.
    this.updateProgress();
  }

  @Override
  public void onProgress(long position) {
    if (!this.running) return;
    long duration = this.getDuration();
    this.videoPlayerAdCallbacks.onAdProgress(this.adMediaInfo, new VideoProgressUpdate(position, duration));
  }

  @Override
  public void onPlayerError(PlaybackException error) {
    // Every player error is reported as onError for the current ad; running stays true until IMA
    // calls stopAd or release.
    if (!this.running) return;
    Log.e(TAG, "onPlayerError(): error", error);
    this.videoPlayerAdCallbacks.onError(this.adMediaInfo);
  }

  @Override
  public void onCastStateChanged(int castState) {
    // Only caches the state; the player switches on the next loadAd.
    this.castState = castState;
  }

  @Override
  public void surfaceCreated(SurfaceHolder surfaceHolder) {
    Log.d(TAG, "surfaceCreated()");
  }

  @Override
  public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    Log.d(TAG, "surfaceChanged()");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    Log.d(TAG, "surfaceDestroyed()");
  }

  /**
   * Resets all per-ad state. It does nothing when no ad is running, so repeated calls from stopAd,
   * release, loadAd and onDestroy are harmless. The flags are cleared before the players stop, so
   * the callbacks that stopping fires are ignored.
   */
  private void stopImpl() {
    if (!this.running) return;
    this.running = false;
    this.loaded = false;
    this.started = false;
    if (this.exoPlayer != null) {
      this.exoPlayer.stop();
      this.exoPlayer.clearMediaItems();
    }
    if (this.castPlayer != null) {
      this.castPlayer.stop();
      this.castPlayer.clearMediaItems();
    }
    this.adMediaInfo = null;
    this.adPodInfo = null;
  }

  /**
   * Subtracts the start of the current period within its window, then clamps at 0. Example:
   * position 12,000 ms and period offset 10,000 ms give 2,000 ms; an empty timeline leaves the raw
   * position.
   */
  @Override
  public Long getCurrentPosition() {
    if (!this.running) return 0L;

    long positionMs = this.currentPlayer.getCurrentPosition();
    Timeline timeline = this.currentPlayer.getCurrentTimeline();
    if (!timeline.isEmpty()) {
      int currentPeriodIndex = this.currentPlayer.getCurrentPeriodIndex();
      Timeline.Period period = timeline.getPeriod(currentPeriodIndex, this.period);
      long adGroupTimeMs = period.getPositionInWindowMs();
      positionMs -= adGroupTimeMs;
    }
    return Math.max(0L, positionMs);
  }

  private long getDuration() {
    if (!this.running) return 0L;
    // Before the duration is known ExoPlayer reports a negative unset value, which is clamped to 0
    // here.
    return Math.max(0L, this.currentPlayer.getDuration());
  }

  /**
   * Null checks cover calls made before the updater exists.
   */
  private void pauseProgressUpdates() {
    if (this.progressUpdater != null) {
      Log.d(TAG, "progressUpdater.pause()");
      this.progressUpdater.pause();
    }
  }

  private void resumeProgressUpdates() {
    if (this.progressUpdater != null) {
      Log.d(TAG, "progressUpdater.resume()");
      this.progressUpdater.resume();
    }
  }

  private void updateProgress() {
    if (this.progressUpdater != null) {
      this.progressUpdater.updateProgress();
    }
  }

  /**
   * ExoPlayer is the default and the cast player is used only when CONNECTED; after onDestroy both
   * are null, so currentPlayer becomes null.
   */
  private void setCurrentPlayer() {
    this.currentPlayer = this.exoPlayer;
    if (this.castState == CastState.CONNECTED) {
      this.currentPlayer = this.castPlayer;
    }
  }

  /**
   * Each method passes the event to the registered callbacks in the order they were added.
   */
  private class VideoAdPlayerCallbacks implements VideoAdPlayer.VideoAdPlayerCallback {
    @Override
    public void onLoaded(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onLoaded(adMediaInfo);
      }
    }

    @Override
    public void onPlay(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onPlay(adMediaInfo);
      }
    }

    @Override
    public void onPause(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onPause(adMediaInfo);
      }
    }

    @Override
    public void onResume(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onResume(adMediaInfo);
      }
    }

    @Override
    public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onAdProgress(adMediaInfo, videoProgressUpdate);
      }
    }

    @Override
    public void onBuffering(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onBuffering(adMediaInfo);
      }
    }

    @Override
    public void onEnded(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onEnded(adMediaInfo);
      }
    }

    @Override
    public void onContentComplete() {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onContentComplete();
      }
    }

    @Override
    public void onVolumeChanged(AdMediaInfo adMediaInfo, int volume) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onVolumeChanged(adMediaInfo, volume);
      }
    }

    @Override
    public void onError(AdMediaInfo adMediaInfo) {
      for (VideoAdPlayer.VideoAdPlayerCallback c : adCallbacks) {
        c.onError(adMediaInfo);
      }
    }
  }
}
