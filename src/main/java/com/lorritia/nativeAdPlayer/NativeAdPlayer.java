package com.lorritia.nativeAdPlayer;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.ReactContext;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.UiElement;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.common.collect.ImmutableSet;
import com.lorritia.nativeAdPlayer.types.AdPlayerAdLoadOptions;
import com.lorritia.nativeAdPlayer.types.AdPlayerAdSource;
import com.lorritia.nativeAdPlayer.types.AdPlayerInitStatus;
import com.lorritia.nativePlayer.NativePlayer;
import com.lorritia.nativePlayer.PlayerProgressUpdater;

public class NativeAdPlayer
    implements
        PlayerProgressUpdater.PositionListener,
        PlayerProgressUpdater.PositionRetriever,
        AdsLoader.AdsLoadedListener,
        AdEvent.AdEventListener,
        AdErrorEvent.AdErrorListener {
  public static final String TAG = "RCTAdPlayer";
  private static final long PROGRESS_UPDATE_INTERVAL_MS = 250;
  private static final long SIGNIFICANT_DETACH_TIME_MS = 3000;

  /**
   * Save the constructed instance to avoid instantiating twice
   */
  private static NativeAdPlayer instance;

  /**
   * Creates a single Player Instance, or re-initialises
   * the existing one with the given emitter
   */
  public static NativeAdPlayer createPlayerInstance(ReactContext context, AdPlayerEventEmitter emitter) {
    if (instance == null) {
      instance = new NativeAdPlayer(context, emitter);
    } else {
      instance.initialisePlayer(emitter);
    }

    return instance;
  }

  /**
   * Return a singleton instance of the Player
   * Throws if not yet instantiated
   */
  public static NativeAdPlayer getPlayerInstance() {
    // createPlayerInstance must have been called first.
    if (instance == null) throw new IllegalStateException("Ad player not created");
    return instance;
  }


  private Context context;
  /// INIT
  private AdPlayerEventEmitter eventEmitter;

  private boolean initialised = false;
  private boolean running = false;
  private boolean loaded = false;
  private boolean started = false;

  private boolean playWhenReady = false;


  private AdPlayerAdSource source;
  private AdPlayerAdLoadOptions options;


  private Ad currentAd = null;

  private ViewGroup adPlayerView;
  private ViewGroup adUiView;
  private View adVideoView;
  private View shutterView;

  private AdDisplayContainer adDisplayContainer;
  private ExoVideoAdPlayer videoAdPlayer;
  private ImaSdkFactory imaSdkFactory;
  private AdsLoader adsLoader;
  private AdsManager adsManager;

  // track timings for reporting of progress to JS
  private long playerViewDetachedAt = 0;
  private long duration = 0;
  private double progress = 0;
  private double tempProgress = 0;

  private PlayerProgressUpdater progressUpdater;


  /**
   * Use createPlayerInstance to initialise or getPlayerInstance
   * to retrieve an instance
   * Takes an event emitter through which events are
   * dispatched back to JS
   */
  public NativeAdPlayer(ReactContext context, AdPlayerEventEmitter emitter) {
    Log.d(TAG, "AdPlayer:constructor()");

    this.context = context;
    this.eventEmitter = emitter;

    initialisePlayer(emitter);
  }

  /**
   * Destroys the player to remove it from the system
   * Immediately stops playback and releases its resources
   */
  public void destroy() {
    Log.d(TAG, "AdPlayer:destroy");

    releasePlayer();
  }


  /**
   * Lifecycle method
   */
  public void onForeground() {
    videoAdPlayer.onForeground();
    foregroundPlayer();
  }

  /**
   * Lifecycle method
   */
  public void onBackground() {
    videoAdPlayer.onBackground();
  }

  /**
   * Lifecycle method
   */
  public void onDestroy() {
    videoAdPlayer.onDestroy();
  }

  public View getAdPlayerView() {
    return adPlayerView;
  }


  /// INTERNAL

  /**
   * Sets up the player view and underlying player
   * Takes an event emitter which replaces the current one
   */
  private void initialisePlayer(AdPlayerEventEmitter eventEmitter) {
    // Set up event emitter
    // We re-set the emitter here to handle situations where the event emitter can be replaced
    // when a player instance is reused.
    this.eventEmitter = eventEmitter;

    // initialised is set only by init(). Once init() has run, this returns here and the existing
    // views stay in place. Before that, each call builds fresh views and a fresh ExoVideoAdPlayer.
    if (initialised) return;

    // Sanity check, dump the old player
    releasePlayer();
    // Before init() releasePlayer does nothing, so the parts an earlier call built go here.
    if (videoAdPlayer != null) videoAdPlayer.onDestroy();
    if (progressUpdater != null) progressUpdater.destroy();

    Log.d(TAG, "AdPlayer:initialisePlayer");


    // Planned View structure

    // adPlayerView
    //   adVideoView
    //   adUiView


    videoAdPlayer = new ExoVideoAdPlayer(context);
    ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
    );
    // Set centering in the middle of the parent frame
    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    params.gravity = Gravity.CENTER;

    adUiView = new FrameLayout(context);
    adUiView.setLayoutParams(rootParams);

    adVideoView = videoAdPlayer.getAdVideoView();
    adVideoView.setLayoutParams(rootParams);

    AspectRatioFrameLayout layout = new AspectRatioFrameLayout(context);
    layout.setLayoutParams(params);
    layout.addView(adVideoView);


    shutterView = new View(context);
    shutterView.setLayoutParams(rootParams);
    shutterView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

    adPlayerView = new FrameLayout(context);
    adPlayerView.setLayoutParams(rootParams);
    adPlayerView.addView(layout);
    // adUiView is added after the video layout, so the IMA ad UI is drawn over the video.
    adPlayerView.addView(adUiView);

    // This instance serves as both the position source and the listener, at
    // PROGRESS_UPDATE_INTERVAL_MS.
    progressUpdater = new PlayerProgressUpdater(this, PROGRESS_UPDATE_INTERVAL_MS, this);

    // Hide the ad video view until an ad starts
    setVisible(false);
  }

  /**
   * Cleans up resources related to playback
   */
  private void releasePlayer() {
    // Cleanup runs only after init() has set initialised.
    if (!initialised) return;

    Log.d(TAG, "AdPlayer:releasePlayer");

    stopImpl(null);

    if (progressUpdater != null) progressUpdater.destroy();

    adsLoader = null;
    adsManager = null;
    initialised = false;
  }

  public void init() {
    AdPlayerInitStatus status = new AdPlayerInitStatus();

    initialised = true;

    eventEmitter.onImaInitialised(status);
  }

  public void load(AdPlayerAdSource source, AdPlayerAdLoadOptions options) {
    // Stop current playback
    stopImpl(null);

    eventEmitter.onImaLoad();

    this.source = source;
    this.options = options;

    // Set before the request, so a request that fails at once is stopped again.
    running = true;

    requestAds(source);
  }

  public void play() {
    if (!running) return;

    if (adsManager != null) {
      // A manager that has already started an ad is resumed; start() is used only before the first
      // ad has started.
      if (started) adsManager.resume();
      else adsManager.start();
    }

    playWhenReady = true;
  }


  public void pause() {
    if (!running) return;

    if (adsManager != null) adsManager.pause();

    // Cleared so that a later tap or return to the foreground does not resume a paused ad.
    playWhenReady = false;
  }

  public void stop() {
    stopImpl(null);
  }

  @Override
  public Long getCurrentPosition() {
    // Position is 0 while stopped, before a manager exists, or before IMA reports progress.
    if (!running) return 0L;
    if (adsManager == null) return 0L;
    if (adsManager.getAdProgressInfo() == null) return 0L;

    double current = adsManager.getAdProgressInfo().getCurrentTime();
    // tempProgress holds the last raw IMA time, so diff is the time played since the previous
    // poll. progress sums these diffs, so it keeps growing across the ads of a pod. Example: after
    // a 10 s first ad, progress is 10.0. When the next ad starts, onStarted resets tempProgress to
    // 0, and a reading of 0.25 then gives progress 10.25, or 10250 ms.
    double diff = current - tempProgress;
    tempProgress = current;

    // A reading below the previous one adds nothing. tempProgress has already moved to the lower
    // value, so counting resumes from there on the next poll.
    if (diff < 0) {
      return (long) (progress * 1000);
    }

    progress += diff;
    return (long) (progress * 1000);
  }


  private void requestAds(AdPlayerAdSource source) {
    try {
      // Create an AdsLoader.
      imaSdkFactory = ImaSdkFactory.getInstance();
      ImaSdkSettings settings = imaSdkFactory.createImaSdkSettings();
      settings.setDebugMode(true);
      // A new display container and loader are built for every request. IMA renders its UI into
      // adUiView and plays through videoAdPlayer.
      adDisplayContainer = ImaSdkFactory.createAdDisplayContainer(adUiView, videoAdPlayer);
      adsLoader = imaSdkFactory.createAdsLoader(context, settings, adDisplayContainer);

      adsLoader.addAdErrorListener(this);
      adsLoader.addAdsLoadedListener(this);

      // Request video ads.
      AdsRequest request = imaSdkFactory.createAdsRequest();
      request.setAdTagUrl(source.src);

      adsLoader.requestAds(request);
    } catch (Exception ex) {
      eventEmitter.onImaPlayerError(ex, -1, -1);
      stopImpl(ex);
    }
  }

  @Override
  public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
    // Get the ads manager.
    Log.d(TAG, "onAdsManagerLoaded: " + adsManagerLoadedEvent.toString());
    // A second loaded event replaces the manager. The old one is destroyed first so that it stops
    // emitting into this listener.
    if (adsManager != null) adsManager.destroy();

    adsManager = adsManagerLoadedEvent.getAdsManager();

    // Attach event and error event listeners.
    adsManager.addAdErrorListener(this);
    adsManager.addAdEventListener(this);

    // Configure the ads rendering settings.
    AdsRenderingSettings renderingSettings = ImaSdkFactory.getInstance().createAdsRenderingSettings();

    // Only show the ad attribution UI element
    renderingSettings.setUiElements(ImmutableSet.of(UiElement.AD_ATTRIBUTION));

    // Initialize the ads manager.
    adsManager.init(renderingSettings);

    // Call start to begin ad playback.
    adsManager.start();
  }


  @Override
  public void onAdEvent(AdEvent adEvent) {
    // Don't log AD_PROGRESS events
    if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS) {
      Log.d(TAG, "Event: " + adEvent.getType());
    }

    switch (adEvent.getType()) {
      case LOADED:
        onLoaded(adEvent.getAd());
        break;
      case STARTED:
        onStarted(adEvent.getAd());
        break;

      case PAUSED:
        onPaused();
        break;
      case RESUMED:
        onResumed();
        break;
      case FIRST_QUARTILE:
        onQuartileReached(1);
        break;
      case MIDPOINT:
        onQuartileReached(2);
        break;
      case THIRD_QUARTILE:
        onQuartileReached(3);
        break;
      case ALL_ADS_COMPLETED:
        onAllAdsCompleted();
        break;

      case CLICKED:
        onClicked();
        break;
      case COMPLETED:
        onCompleted(adEvent.getAd());
        break;

      case TAPPED:
        onTapped();
        break;

      case SKIPPABLE_STATE_CHANGED:
        onSkippableStateChanged(adEvent.getAd().isSkippable());
        break;

      case SKIPPED:
        onSkipped();
        break;


      default:
        break;
    }
  }

  @Override
  public void onAdError(AdErrorEvent adErrorEvent) {
    Log.e(TAG, "AdsManager/AdsLoader error: " + adErrorEvent.getError().getMessage());
    // State is torn down before the error reaches JS, so JS handlers see a stopped player.
    stopImpl(adErrorEvent.getError());
    eventEmitter.onImaPlayerError(new Exception(adErrorEvent.getError().getMessage()), -1, adErrorEvent.getError().getErrorCodeNumber());
  }


  private void onLoaded(Ad ad) {
    if (!running) return;

    currentAd = ad;

    eventEmitter.onImaLoaded((long) (ad.getDuration() * 1000));

    loaded = true;
  }

  private void onCompleted(Ad ad) {
    Log.e(TAG, "onComplete!");
    if (!running) return;

    // Only a non-final ad of a multi-ad pod reports completion here, with false. A single ad or
    // the last ad of a pod is reported once, through ALL_ADS_COMPLETED, with true.
    if (ad.getAdPodInfo().getTotalAds() != 1) {
      if (ad.getAdPodInfo().getAdPosition() != ad.getAdPodInfo().getTotalAds()) {
        eventEmitter.onImaCompleted(null, false);
      }
    }
  }

  private void onStarted(Ad ad) {
    // Reset before the running check so the first poll of every new ad measures from that ad's own
    // zero, not from the previous ad's end time.
    tempProgress = 0;

    if (!running) return;

    AdPodInfo podInfo = ad.getAdPodInfo();

    boolean single = podInfo.getTotalAds() == 1;

    // startFrom not supported in ima
    long startFrom = 0;

    // Any skip offset other than -1 is reported as a countdown, while the skippable state itself
    // starts as false for every ad.
    boolean countdownAfter = (ad.getSkipTimeOffset() != -1);

    onSkippable(false, countdownAfter);

    // Only later ads of a multi-ad pod take this branch. The views are already visible and
    // progress updates already running, so only the duration and pod position are re-sent. The
    // accumulated progress is kept.
    if (started && !single) {
      // A further ad in the pod started: report the pod duration
      // and the position within the pod
      duration = (long) (podInfo.getMaxDuration() * 1000);
      eventEmitter.onImaStarted(0L, duration);
      eventEmitter.onImaPlaylistProgress(podInfo.getTotalAds(), podInfo.getAdPosition());
      return;
    }

    NativePlayer.getPlayerInstance().setVisible(true);
    setVisible(true);

    // Use the ad duration for a single ad, otherwise the pod duration
    if (single) duration = (long) (ad.getDuration() * 1000);
    else duration = (long) (podInfo.getMaxDuration() * 1000);

    eventEmitter.onImaStarted(startFrom, duration);

    // Reset the reported progress
    eventEmitter.onImaProgress(0);

    // If part of pod, report the position within the pod
    if (!single)
      eventEmitter.onImaPlaylistProgress(podInfo.getTotalAds(), podInfo.getAdPosition());

    resumeProgressUpdates();
    started = true;
  }

  private void onPaused() {
    if (!running) return;

    pauseProgressUpdates();

    eventEmitter.onImaPaused();
  }

  private void onResumed() {
    if (!running) return;

    eventEmitter.onImaResumed();

    resumeProgressUpdates();
  }

  @Override
  public void onProgress(long position) {
    if (!running) return;

    eventEmitter.onImaProgress(position);
  }

  private void onQuartileReached(int quartile) {
    if (!running) return;

    eventEmitter.onImaQuartile(quartile);
  }

  private void onAllAdsCompleted() {
    if (!running) return;

    // Report the full duration as progress before completing
    eventEmitter.onImaProgress(duration);

    eventEmitter.onImaCompleted(null, true);
    stopImpl(null);
  }

  private void onClicked() {
    if (!running) return;

    eventEmitter.onImaClicked();
  }


  private void onTapped() {
    if (!running) return;

    resumeWhenPossible();

    eventEmitter.onImaTapped();
  }


  private void onSkipped() {
    eventEmitter.onImaSkipped();
  }

  private void onSkippable(boolean skippable, boolean countDownAfterEnded) {
    eventEmitter.onImaSkippable(skippable, countDownAfterEnded);
  }

  private void onSkippableStateChanged(boolean skippable) {
    eventEmitter.onImaSkippableStateChanged(skippable);
  }

  private void stopImpl(Exception err) {
    // Every reset below happens only while running, so calling this on a stopped player leaves its
    // state untouched.
    if (!running) return;

    // Hide the ad video view immediately
    setVisible(false);

    pauseProgressUpdates();

    if (adsManager != null) {
      adsManager.destroy();
      adsManager = null;
    }

    if (adsLoader != null) {
      adsLoader.release();
      adsLoader = null;
    }

    onSkippable(false, false);

    source = null;

    loaded = false;
    started = false;
    running = false;
    playWhenReady = false;
    currentAd = null;

    duration = 0;
    progress = 0;
    tempProgress = 0;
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


  private void resumeWhenPossible() {
    if (!running) return;

    // Resumes only if play() was the last request, since pause() and stopImpl() clear
    // playWhenReady.
    if (playWhenReady) {
      if (adsManager != null) adsManager.resume();
    }
  }


  private void foregroundPlayer() {
    resumeWhenPossible();
  }


  private void setVisible(boolean visible) {

    // Null until initialisePlayer has created the view.
    if (adVideoView == null) {
      return;
    }

    // INVISIBLE rather than GONE keeps the view in the layout, so its size holds while it is
    // hidden.
    adVideoView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }
}
