package com.lorritia.nativePlayer;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.mediarouter.app.MediaRouteButton;

import com.facebook.react.bridge.ReactContext;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.cast.CastPlayer;
import com.google.android.exoplayer2.ext.cast.SessionAvailabilityListener;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.lorritia.R;
import com.lorritia.nativePlayer.cast.CastPlayerTracksManager;
import com.lorritia.nativePlayer.types.IPlayerTracksManager;
import com.lorritia.nativePlayer.types.PlayerAudioTrack;
import com.lorritia.nativePlayer.types.PlayerInitStatus;
import com.lorritia.nativePlayer.types.PlayerStreamCastStatus;
import com.lorritia.nativePlayer.types.PlayerTextTrack;
import com.lorritia.nativePlayer.types.PlayerVideoDrm;
import com.lorritia.nativePlayer.types.PlayerVideoLoadOptions;
import com.lorritia.nativePlayer.types.PlayerVideoSource;

import java.util.List;

public class NativePlayer implements SurfaceHolder.Callback,
    // ExoPlayer
    Player.Listener,
    // End ExoPlayer
    PlayerProgressUpdater.PositionListener,
    PlayerProgressUpdater.PositionRetriever,
    CastStateListener,
    SessionAvailabilityListener {

  /**
   * Interval at which the video updates at when playing (milliseconds)
   */
  private static final long PROGRESS_UPDATE_INTERVAL_MS = 250;

  /**
   * Time in background after which the player is reloaded on foreground (milliseconds)
   */
  private static final long SIGNIFICANT_DETACH_TIME_MS = 3000;

  private static final long SEEK_BACK = 15000;
  private static final long SEEK_FORWARD = 30000;

  // Member variables
  public static final String TAG = "RCTVideoPlayer";
  private static NativePlayer instance = null;

  // Player/UI Binding
  private ReactContext reactContext;
  private PlayerEventEmitter eventEmitter;
  private ViewGroup videoPlayerView;
  private View videoView;
  private SubtitleView subtitleView;
  private View shutterView;
  private MediaRouteButton mediaRouteButton;

  // Config
  private boolean useTextureView = false;

  // The player has been initialised
  private boolean initialised = false;

  // The loaded source is ready
  private boolean loaded = false;

  // Playback has started
  private boolean started = false;

  // The player is _supposed to_ be playing
  private boolean deferredPlay = false;

  // Player/View state variabes
  private Context context;
  private CastContext castContext;
  private PlayerProgressUpdater progressUpdater;
  private ExoPlayer exoPlayer;
  private CastPlayer castPlayer;
  private Player currentPlayer;
  private PlayerTracksManager playerTracksManager;
  private CastPlayerTracksManager castPlayerTracksManager;
  private IPlayerTracksManager currentTrackManager;

  // External View State
  private long backgroundedAt = 0;

  private PlayerStreamCastStatus streamCastStatus = new PlayerStreamCastStatus();
  /**
   * This is reused by getCurrentPosition, so each progress tick fills this object instead of
   * allocating a new Period. It must only be used from the thread that reads the player.
   */
  private final Timeline.Period period = new Timeline.Period();

  // External Video State
  private PlayerVideoSource source;
  private PlayerVideoLoadOptions options;

  // Audio tracks
  private String[] audioLang = new String[]{};
  private String[] audioFormat = new String[]{};

  // Subtitle tracks
  private boolean subtitleEnabled = false;
  private String[] subtitleLang = new String[]{};

  public NativePlayer(ReactContext context, PlayerEventEmitter eventEmitter) {
    Log.d(TAG, "Player:constructor()");
    this.context = context;
    this.reactContext = context;
    this.eventEmitter = eventEmitter;
    this.castContext = CastContext.getSharedInstance(context);
    this.castContext.addCastStateListener(this);

    initialisePlayer(eventEmitter);
  }

  /**
   * Only one instance exists. On later calls the context argument is ignored, and only the event
   * emitter is replaced, along with the rebuilt players and views.
   */
  public static NativePlayer createPlayerInstance(ReactContext context, PlayerEventEmitter eventEmitter) {
    if (instance == null) {
      instance = new NativePlayer(context, eventEmitter);
    } else {
      // Re-initialise with the new event emitter
      instance.initialisePlayer(eventEmitter);
    }
    return instance;
  }

  public static NativePlayer getPlayerInstance() {
    if (instance == null) {
      // Callers must go through createPlayerInstance before using this.
      throw new IllegalStateException("Player not created");
    }
    return instance;
  }

  public View getVideoPlayerView() {
    return videoPlayerView;
  }

  private void initialisePlayer(PlayerEventEmitter eventEmitter) {
    // Clear any previous state first
    this.releasePlayer();

    Log.d(TAG, "Player:initialisePlayer");
    this.eventEmitter = eventEmitter;

    DefaultDataSourceFactory mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));

    DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(mediaDataSourceFactory);

    DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);

    // The seek increments are in milliseconds: 15 s back and 30 s forward, used by seekBack and
    // seekForward.
    exoPlayer = new ExoPlayer.Builder(context).setMediaSourceFactory(mediaSourceFactory).setTrackSelector(trackSelector).setSeekBackIncrementMs(NativePlayer.SEEK_BACK).setSeekForwardIncrementMs(NativePlayer.SEEK_FORWARD).build();
    exoPlayer.addListener(this);

    playerTracksManager = new PlayerTracksManager(trackSelector);

    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    frameLayoutParams.gravity = Gravity.CENTER;

    if (useTextureView) {
      videoView = new TextureView(context);
    } else {
      videoView = new SurfaceView(context);
    }
    videoView.setLayoutParams(layoutParams);

    subtitleView = new SubtitleView(context);
    subtitleView.setLayoutParams(layoutParams);
    subtitleView.setUserDefaultStyle();
    subtitleView.setUserDefaultTextSize();

    // Video and subtitle group
    AspectRatioFrameLayout mediaFrame = new AspectRatioFrameLayout(context);
    mediaFrame.setLayoutParams(frameLayoutParams);
    mediaFrame.addView(videoView);
    mediaFrame.addView(subtitleView);

    shutterView = new View(context);
    shutterView.setLayoutParams(layoutParams);
    shutterView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

    if (videoView instanceof TextureView) {
      exoPlayer.setVideoTextureView((TextureView) videoView);
    } else if (videoView instanceof SurfaceView) {
      SurfaceView sv = ((SurfaceView) videoView);
      // The holder callback registered here only logs surface events. ExoPlayer tracks the surface
      // through the holder itself.
      exoPlayer.setVideoSurfaceHolder(((SurfaceView) videoView).getHolder());
      sv.getHolder().addCallback(this);
    }

    videoPlayerView = new FrameLayout(context);
    videoPlayerView.setLayoutParams(layoutParams);
    videoPlayerView.addView(mediaFrame);
    // The shutter is added after the media frame, so it draws on top of both the video and the
    // subtitles.
    videoPlayerView.addView(shutterView);

    // Create cast player & tracks manager
    castPlayer = new CastPlayer(castContext);
    castPlayer.addListener(this);
    castPlayer.setSessionAvailabilityListener(this);
    castPlayerTracksManager = new CastPlayerTracksManager(castContext);

    // Install progress updater
    progressUpdater = new PlayerProgressUpdater(this, PROGRESS_UPDATE_INTERVAL_MS, this);

    // Done
    updateShutterState();
    // The video starts hidden and is shown on the first isPlaying event.
    setVisible(false);
  }

  private void releasePlayer() {
    Log.d(TAG, "Player:releasePlayer");
    stopImpl();
    if (progressUpdater != null) {
      progressUpdater.destroy();
    }
    if (exoPlayer != null) {
      exoPlayer.removeListener(this);
      exoPlayer.release();
      playerTracksManager = null;
      exoPlayer = null;
    }
    if (castPlayer != null) {
      castPlayer.removeListener(this);
      castPlayer.setSessionAvailabilityListener(null);
      castPlayer.release();
      castPlayerTracksManager = null;
      castPlayer = null;
    }
    this.initialised = false;
  }

  /**
   * Mark the player as initialised and report the current cast status
   */
  public void init() {
    PlayerInitStatus status = new PlayerInitStatus();
    // The status is cached here, and updateStreamCastStatus compares later changes against this
    // snapshot.
    streamCastStatus = getStreamCastStatus();
    status.streamCastStatus = streamCastStatus;
    this.initialised = true;
    eventEmitter.onExoInitialised(status);
  }

  public void load(PlayerVideoSource newSrc, PlayerVideoLoadOptions options) {
    // Stop current media/playback
    stopImpl();

    boolean casting = streamCastStatus.casting;
    Log.i(TAG, "setting player: " + (casting ? "CAST" : "EXO"));
    // The player is picked once per load from the cached cast status. A change in cast state
    // during playback goes through updateStreamCastStatus, which stops playback and asks for a
    // reload instead of switching in place.
    currentPlayer = (casting ? castPlayer : exoPlayer);
    currentTrackManager = (casting ? castPlayerTracksManager : playerTracksManager);

    // Notify that a load has started
    eventEmitter.onExoLoad();

    source = newSrc;
    this.options = options;

    // Bind tracks
    setAudioImpl();
    setSubtitleImpl();

    // Compose mediaItem
    String mimeType = source.format.mimeType;
    MediaItem mediaItem = MediaItem.fromUri(newSrc.src).buildUpon().setMimeType(mimeType).build();

    // Only Widevine with a license URL is configured. Any other non-NONE DRM setting is logged,
    // and the item is loaded without DRM settings.
    if (source.drm != PlayerVideoDrm.NONE) {
      if (source.drm == PlayerVideoDrm.WIDEVINE && newSrc.licenseUrl != null) {
        mediaItem = mediaItem.buildUpon()
            .setDrmUuid(C.WIDEVINE_UUID)
            .setDrmLicenseUri(newSrc.licenseUrl)
            .setDrmMultiSession(true).build();
      } else {
        Log.e(TAG, "Invalid DRM configuration: " + source);
      }
    }

    // The item is clipped to begin 1 ms into the stream, so position 0 reported by the player
    // refers to the 1 ms mark of the source, and source.position is measured from that point.
    mediaItem = mediaItem.buildUpon().setClipStartPositionMs(1).build();

    MediaMetadata mediaMetadata = new MediaMetadata.Builder()
            .setTitle("Demo Player")
            .build();
    mediaItem = mediaItem.buildUpon().setMediaMetadata(mediaMetadata).build();

    // source.position is the start position in milliseconds.
    currentPlayer.setMediaItem(mediaItem, source.position);
    currentPlayer.prepare();

    // Keep playing if we were supposed to, otherwise follow the autoplay option
    boolean autoplay = deferredPlay || (this.options != null && this.options.autoplay);
    setPlayWhenReady(autoplay);

    Log.i(TAG, "load(): autoplay=" + autoplay + ", position=" + source.position);
  }

  public void play() {
    if (!havePlayerAndMedia()) {
      return;
    }

    setPlayWhenReady(true);
  }

  public void pause() {
    if (!havePlayerAndMedia()) {
      return;
    }

    setPlayWhenReady(false);
  }

  public void togglePlay() {
    if (!havePlayerAndMedia()) {
      return;
    }

    // The toggle is based on the play intent, so a toggle while buffering with play requested
    // pauses.
    setPlayWhenReady(!currentPlayer.getPlayWhenReady());
  }

  public void seek(long position) {
    if (!havePlayerAndMedia()) {
      return;
    }

    seekTo(position);
  }

  public void stop() {
    stopImpl();
  }

  public void setAudio(String[] languages, String[] formats) {
    audioLang = languages;
    audioFormat = formats;
    setAudioImpl();
  }

  public void setSubtitle(boolean enabled, String[] languages) {
    subtitleEnabled = enabled;
    subtitleLang = languages;
    setSubtitleImpl();
  }

  /**
   * Set the player volume.
   *
   * @param muted If the player should be muted
   */
  public void setMuted(boolean muted) {
    // Only the local ExoPlayer volume changes. The cast player is not touched.
    exoPlayer.setVolume(muted ? 0.0f : 1.0f);
  }

  public void showCastDialog() {
    boolean mrbAttached = isMediaRouteButtonAttached();
    Log.i(TAG, "showCastDialog(): mrbAttached=" + mrbAttached);
    if (mrbAttached) {
      mediaRouteButton.showDialog();
    }
  }

  // PlayerProgressUpdater.PositionRetriever
  @Override
  public Long getCurrentPosition() {
    if (!havePlayerAndMedia()) {
      // Returns null when there is no player or no media, for example before a load or after a
      // stop.
      return null;
    }
    long position = currentPlayer.getCurrentPosition();
    Timeline currentTimeline = currentPlayer.getCurrentTimeline();
    if (!currentTimeline.isEmpty()) {
      int winIndex = currentPlayer.getCurrentPeriodIndex();
      // This converts a window-relative position into one relative to the current period. For
      // example, a period starting 10000 ms into the window with the player at 12500 ms reports
      // 2500. A negative offset, from a period that starts before the window, moves the result
      // forward instead.
      Timeline.Period period = currentTimeline.getPeriod(winIndex, this.period);
      position -= period.getPositionInWindowMs();
    }
    return position;
  }

  public void setVisible(boolean yes) {
    if (videoView == null) {
      return;
    }
    videoView.setVisibility(yes ? View.VISIBLE : View.INVISIBLE);
  }

  public void destroy() {
    Log.d(TAG, "Player:destroy");
    this.releasePlayer();
    castContext.removeCastStateListener(this);
    // The next createPlayerInstance builds a new player, which registers its own listener.
    instance = null;
  }

  private void stopImpl() {
    source = null;
    loaded = false;
    started = false;
    deferredPlay = false;
    pauseProgressUpdates();

    if (exoPlayer != null) {
      exoPlayer.stop();
      // Clearing the media items makes havePlayerAndMedia false. Controls and listener callbacks
      // are then ignored until the next load.
      exoPlayer.clearMediaItems();
    }

    if (castPlayer != null) {
      castPlayer.stop();
      castPlayer.clearMediaItems();
    }

    updateShutterState();
  }

  /**
   * Set the play on ready flag
   *
   * @param yes True to play ASAP, false to prepare and wait
   */
  private void setPlayWhenReady(boolean yes) {
    // Ensure view is attached first
    if (currentPlayer != null && isPlayerViewAttached()) {
      currentPlayer.setPlayWhenReady(yes);
    }
    deferredPlay = yes;
  }

  /**
   * Seek within the current media, clamped to its duration. Seeks to the start when the duration is unknown.
   *
   * @param position The position to seek to, in milliseconds.
   */
  private void seekTo(long position) {
    if (!havePlayerAndMedia()) {
      return;
    }
    long duration = currentPlayer.getDuration();
    // The target is clamped to the known duration. With a duration of 60000, seek(-500) becomes 0
    // and seek(90000) becomes 60000. With an unknown duration, every seek goes to 0.
    if (duration != C.TIME_UNSET) {
      position = Math.min(Math.max(0, position), duration);
    } else {
      position = 0;
    }
    currentPlayer.seekTo(position);
  }

  /**
   * Resume playback after a foreground
   *
   * @param reload True to request a reload of the player
   */
  private void resumePlayer(boolean reload) {
    Log.d(TAG, "resumePlayer(): deferredPlay=" + deferredPlay + ", reload=" + reload);
    if (reload) {
      // Request player reload
      eventEmitter.onExoRequestReload(deferredPlay, true);
    } else {
      // Just resume where we left off.
      setPlayWhenReady(deferredPlay);
    }
  }

  private void pauseProgressUpdates() {
    if (progressUpdater != null) {
      Log.d(TAG, "progressUpdater.pause()");
      progressUpdater.pause();
    }
  }

  private void resumeProgressUpdates() {
    if (progressUpdater != null) {
      Log.d(TAG, "progressUpdater.resume()");
      progressUpdater.resume();
    }
  }

  private void updateProgress() {
    if (progressUpdater != null) {
      progressUpdater.updateProgress();
    }
  }

  private void setAudioImpl() {
    if (currentTrackManager != null) {
      currentTrackManager.setAudio(audioLang);
    }
  }

  private void setSubtitleImpl() {
    if (currentTrackManager == null) {
      return;
    }
    currentTrackManager.setSubtitle(subtitleLang, subtitleEnabled);
    if (subtitleEnabled) {
      if (subtitleView != null) {
        subtitleView.setVisibility(View.VISIBLE);
      }
    } else {
      if (subtitleView != null) {
        subtitleView.setVisibility(View.GONE);
      }
    }
  }

  private PlayerStreamCastStatus getStreamCastStatus() {
    PlayerStreamCastStatus status = new PlayerStreamCastStatus();
    if (castPlayer != null) {
      int castState = castContext.getCastState();
      // If the cast player is absent, every flag keeps its default value.
      status.available = castState != CastState.NO_DEVICES_AVAILABLE;
      status.connecting = castState == CastState.CONNECTING;
      status.casting = castState == CastState.CONNECTED;
    }
    return status;
  }

  public void togglePlayerVisibility(boolean hidden) {
    PlayerViewHolder playerViewHolder = PlayerViewHolder.getInstance(reactContext);
    playerViewHolder.togglePlayerVisibility(hidden);
  }

  public void onPipChanged(boolean isInPictureInPictureMode) {
    eventEmitter.onExoPipChanged(isInPictureInPictureMode);
  }

  /**
   * This and the following four methods act on the local ExoPlayer only, even while casting.
   */
  public void seekForward() {
    exoPlayer.seekForward();
  }

  public void seekBack() {
    exoPlayer.seekBack();
  }

  public boolean isPlaying() {
    return exoPlayer.isPlaying();
  }

  public void addListener(Player.Listener listener) {
    exoPlayer.addListener(listener);
  }

  public void removeListener(Player.Listener listener) {
    exoPlayer.removeListener(listener);
  }

  /*
   * ----------------------------------
   * Event Listeners
   * ----------------------------------
   */

  /**
   * Recompute the cast status and switch players when casting starts or stops
   */
  private void updateStreamCastStatus() {
    // Ignore if our player was not initialised first!
    if (!this.initialised) {
      return;
    }
    PlayerStreamCastStatus newStatus = getStreamCastStatus();
    boolean availableChanged = (streamCastStatus.available != newStatus.available);
    boolean connectingChanged = (streamCastStatus.connecting != newStatus.connecting);
    boolean castingChanged = (streamCastStatus.casting != newStatus.casting);

    if (availableChanged || connectingChanged || castingChanged) {
      Log.d(TAG, "updateStreamCastStatus(): avail=" + newStatus.available + ", cast=" + newStatus.casting);
      streamCastStatus = newStatus;
      updateShutterState();
      boolean havePlayer = havePlayerAndMedia();

      // Cast status changed, clear state
      boolean playWhenReady = false;
      if (castingChanged) {
        if (havePlayer) {
          playWhenReady = currentPlayer.getPlayWhenReady();
        }
        // stopImpl also resets the shutter and pauses progress before listeners hear of the
        // change.
        this.stopImpl();
      }

      // Notify downstream RN
      eventEmitter.onExoStreamCastChanged(newStatus);

      // Prompt for reload
      if (castingChanged && havePlayer) {
        // This restores the intent that stopImpl wiped, so the reload request carries whether
        // playback should continue on the new player.
        deferredPlay = playWhenReady;
        resumePlayer(true);
      }
    }
  }

  // Internal methods
  private void updateShutterState() {
    if (shutterView == null) {
      return;
    }
    // The shutter covers the video until the media reports READY, and always while a cast session
    // is connecting or active.
    boolean visible = !loaded;
    if (streamCastStatus.connecting || streamCastStatus.casting) {
      visible = true;
    }
    shutterView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  private boolean havePlayerAndMedia() {
    return currentPlayer != null && currentPlayer.getMediaItemCount() > 0;
  }

  // Cast Route Button
  private boolean isAttachedToMediaRouteButton(MediaRouteButton mediaRouteButton) {
    return this.mediaRouteButton == mediaRouteButton;
  }

  private boolean isMediaRouteButtonAttached() {
    return this.mediaRouteButton != null;
  }

  // Player events

  /**
   * Listens for playback state changes, which can be used to determine when a player has become ready for interactions
   *
   * @param playbackState The new playback state of the player.
   */
  @Override
  public void onPlaybackStateChanged(int playbackState) {
    if (!havePlayerAndMedia()) {
      return;
    }
    Log.d(TAG, "onPlaybackStateChanged(): " + playbackState);
    eventEmitter.onExoPlaybackStateChanged(playbackState);
    if (playbackState == Player.STATE_READY) {
      // The loaded flag makes onExoLoaded fire once per load. Returning to READY after buffering
      // or seeking does not report it again. stopImpl resets the flag.
      if (!loaded) {
        loaded = true;
        List<PlayerAudioTrack> audioTracks = currentTrackManager.getAudioTracks();
        List<PlayerTextTrack> textTracks = currentTrackManager.getTextTracks();
        long duration = currentPlayer.getDuration();
        eventEmitter.onExoLoaded(duration, audioTracks, textTracks);
        this.updateProgress();
        this.updateShutterState();
      }
    }
  }

  /**
   * Forwards loading state changes
   *
   * @param isLoading Whether the player is loading
   */
  @Override
  public void onIsLoadingChanged(boolean isLoading) {
    if (!this.havePlayerAndMedia()) {
      return;
    }
    Log.d(TAG, "onIsLoadingChanged(): " + isLoading);
    eventEmitter.onExoIsLoadingChanged(isLoading);
  }

  /**
   * This is the one that decides our shutter state
   *
   * @param isPlaying True the device is playing
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    if (!this.havePlayerAndMedia()) {
      return;
    }
    Log.d(TAG, "onIsPlayingChanged(): " + isPlaying);
    if (isPlaying) {
      resumeProgressUpdates();
    } else {
      pauseProgressUpdates();
    }

    // Have video
    boolean playWhenReady = currentPlayer.getPlayWhenReady();
    // The video view stays invisible from initialisation until the first time playback actually
    // starts.
    if (!started && isPlaying) {
      started = true;
      setVisible(true);
    }
    updateShutterState();
    eventEmitter.onExoIsPlayingChanged(isPlaying, playWhenReady);
  }

  /**
   * Called when the value returned from player.getPlayWhenReady() changes.
   *
   * @param playWhenReady Whether playback will proceed when ready.
   * @param reason        The reason for the change.
   */
  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    if (!havePlayerAndMedia()) {
      return;
    }
    Log.d(TAG, "onPlayWhenReadyChanged(): playWhenReady=" + playWhenReady + ", reason=" + reason);
    // While casting, a user play or pause in the READY or BUFFERING state is forwarded as an
    // isPlaying change carrying the requested value. Progress updates and the shutter then follow
    // the request.
    if (streamCastStatus.casting) {
      boolean userAction = (reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
      if (userAction) {
        int playbackState = castPlayer.getPlaybackState();
        if (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING) {
          Log.d(TAG, "Simulating onIsPlayingChanged(): isPlaying=" + playWhenReady);
          onIsPlayingChanged(playWhenReady);
        }
      }
    }
  }

  /**
   * Called when a position discontinuity occurs without a change to the timeline. A position
   * discontinuity occurs when the current window or period index changes (as a result of playback
   * transitioning from one period in the timeline to the next), or when the playback position
   * jumps within the period currently being played (as a result of a seek being performed, or
   * when the source introduces a discontinuity internally).
   *
   * @param oldPosition The position before the discontinuity.
   * @param newPosition The position after the discontinuity.
   * @param reason      The reason for the position discontinuity.
   */
  @Override
  public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    if (!havePlayerAndMedia()) {
      return;
    }
    updateProgress();
    eventEmitter.onExoPositionDiscontinuity(reason);
  }

  /*
   * Progress updates from PlayerProgressUpdater
   */
  @Override
  public void onProgress(long position) {
    if (!havePlayerAndMedia()) {
      return;
    }
    eventEmitter.onExoProgress(position);
  }

  /**
   * Called when an error occurs. Falling behind the live window re-prepares the player,
   * any other error is reported and playback is stopped.
   *
   * @param error The error.
   */
  @Override
  public void onPlayerError(PlaybackException error) {
    if (!havePlayerAndMedia()) {
      return;
    }
    Log.e(TAG, "onPlayerError(): error", error);
    // Falling behind a live window is recovered by re-preparing ExoPlayer with its current item.
    // No error reaches the event emitter in this case.
    if (error instanceof ExoPlaybackException && ((ExoPlaybackException) error).getCause() instanceof BehindLiveWindowException) {
      // Re-initialize player at the live edge.
      exoPlayer.seekToDefaultPosition();
      exoPlayer.prepare();
      return;
    }
    eventEmitter.onExoPlayerError(error);
    // Any other error stops playback and clears the media, so later callbacks for it are ignored.
    this.stopImpl();
  }

  // Cast events

  @Override
  public void onCastStateChanged(int newState) {
    this.updateStreamCastStatus();
  }

  // Session availability callbacks

  @Override
  public void onCastSessionAvailable() {
    this.updateStreamCastStatus();
  }

  @Override
  public void onCastSessionUnavailable() {
    this.updateStreamCastStatus();
  }

  /**
   * Called when there is a change to the {@link Cue}s.
   *
   * @param cues The {@link Cue}s.
   */
  @Override
  public void onCues(List<Cue> cues) {
    if (subtitleView == null) {
      return;
    }
    subtitleView.setCues(cues);
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.e(TAG, "surfaceCreated()");
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.e(TAG, "surfaceChanged()");
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.e(TAG, "surfaceDestroyed()");
  }

  private void foregroundPlayer() {
    // Only ExoPlayer with loaded media needs resuming
    if (!streamCastStatus.casting && loaded) {
      long now = System.currentTimeMillis();

      // Reload the player only if we were in the background for a significant time
      boolean reload = (backgroundedAt > 0 && (now - backgroundedAt) > SIGNIFICANT_DETACH_TIME_MS);
      backgroundedAt = 0;

      this.resumePlayer(reload);
    }
  }

  private void backgroundPlayer() {
    boolean onExo = !streamCastStatus.casting;
    if (onExo && loaded) {
      // We're on ExoPlayer
      // Pause player, remembering whether it should resume
      deferredPlay = exoPlayer.getPlayWhenReady();
      exoPlayer.setPlayWhenReady(false);
    }
    // The timestamp is recorded even while casting or before media is loaded. foregroundPlayer
    // only clears it when it acts.
    backgroundedAt = System.currentTimeMillis();
    String resumeMessage = onExo ? "EXO, playing=" + deferredPlay : "";
    Log.d(TAG, "Player:backgroundPlayer(): " + resumeMessage);
  }

  public boolean isPlayerViewAttached() {
    return videoView != null;
  }

  public void onForeground() {
    // Reattach GL view
    if (videoView instanceof GLSurfaceView) {
      GLSurfaceView glSurfaceView = (GLSurfaceView) videoView;
      glSurfaceView.onResume();
    }
    foregroundPlayer();
  }


  public void onBackground() {
    backgroundPlayer();
    // attempt to kill render loop before activity pause
    if (videoView instanceof GLSurfaceView) {
      GLSurfaceView glSurfaceView = (GLSurfaceView) videoView;
      glSurfaceView.onPause();
    }
  }

  public void onDestroy() {
    if (videoView instanceof GLSurfaceView) {
      GLSurfaceView glSurfaceView = (GLSurfaceView) videoView;
      glSurfaceView.onPause();
    }
  }

  // START CAST BUTTON

  /**
   * Attach a native MediaRouteButton. This enables us to have the native dialog. <br>
   * See {@link #detachMediaRouteButton(MediaRouteButton)}
   *
   * @param mediaRouteButton The active native MediaRouteButton.
   */
  public void attachMediaRouteButton(MediaRouteButton mediaRouteButton) {
    Log.d(TAG, "Player:attachMediaRouteButton");
    this.mediaRouteButton = mediaRouteButton;
  }

  /**
   * Detach a native MediaRouteButton when its component is unmounting. <br>
   * See {@link #attachMediaRouteButton(MediaRouteButton)}
   *
   * @param mediaRouteButton The unmounting native MediaRouteButton. Passing 'null' will detach
   *                         any attached button.
   */
  public void detachMediaRouteButton(MediaRouteButton mediaRouteButton) {
    if (isMediaRouteButtonAttached()) {
      // A button is detached only if it is the attached one, or if null is passed. This stops an
      // older button that unmounts late from dropping a newer one.
      if (isAttachedToMediaRouteButton(mediaRouteButton) || mediaRouteButton == null) {
        Log.d(TAG, "Player:detachMediaRouteButton()");
        this.mediaRouteButton = null;
      }
    }
  }

  // END CAST BUTTON.
}
