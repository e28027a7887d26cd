/*
 * A React Native module registered as RCTAdPlayer that lets JS drive a NativeAdPlayer. initialize
 * posts the player's creation, with an event emitter bound to the same context, onto the main
 * looper. Each command then goes through callPlayer, which posts it to that looper and drops it if
 * the player is still null. Because one looper runs posts in order, a command posted after
 * initialize's task sees the player it created. load turns the JS source and options maps into
 * AdPlayerAdSource and AdPlayerAdLoadOptions before posting.
 */
package com.lorritia.nativeAdPlayer;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.lorritia.nativeAdPlayer.types.AdPlayerAdFormat;
import com.lorritia.nativeAdPlayer.types.AdPlayerAdLoadOptions;
import com.lorritia.nativeAdPlayer.types.AdPlayerAdSource;

public class AdPlayerModule extends ReactContextBaseJavaModule {

  public static final String TAG = "RCTAdPlayer";
  public static final String REACT_CLASS = "RCTAdPlayer";

  private final ReactApplicationContext context;
  /**
   * Bound to the main looper; player creation and every player call run on this one thread.
   */
  private final Handler mainThreadHandler;

  /**
   * Written only inside the main-thread task from initialize, so it stays null until that task has
   * run.
   */
  private NativeAdPlayer player;

  public AdPlayerModule(ReactApplicationContext context) {
    super(context);
    Log.d(TAG, "AdPlayerModule:constructor()");

    this.context = context;
    this.mainThreadHandler =  new Handler(context.getMainLooper());
  }

  @Override
  public void initialize() {
    super.initialize();

    Log.d(TAG, "AdPlayerModule:initialize()");

    // Creation is posted rather than done inline so the player is built on the main thread, ahead
    // of any command posted later.
    mainThreadHandler.post(() -> {
      final AdPlayerEventEmitter emitter = new AdPlayerEventEmitter(context);
      this.player = NativeAdPlayer.createPlayerInstance(context, emitter);
    });
  }

  @ReactMethod
  public void initPlayer(final ReadableMap sourceIn) {
    Log.d(TAG, "initPlayer()");

    callPlayer(() -> this.player.init());
  }

  // region Public

  @ReactMethod
  public void load(final ReadableMap sourceIn, final ReadableMap optionsIn) {
    Log.d(TAG, "load(): " + sourceIn + ", " + optionsIn);

    // Checked on the calling thread, so a load that arrives before the player exists returns
    // without building a request; callPlayer checks again on the main thread.
    if (this.player == null) {
      return;
    }

    if (sourceIn == null) {
      return;
    }

    final AdPlayerAdSource source = new AdPlayerAdSource();
    source.src = sourceIn.getString("src");
    // The format label string is mapped to an AdPlayerAdFormat by fromLabel.
    source.format = AdPlayerAdFormat.fromLabel(sourceIn.getString("format"));

    // Defaults used when optionsIn is null or lacks a key; options of {linearAdSlotWidth: 640}
    // give a 640 by 288 slot.
    int linearAdSlotWidth = 512;
    int linearAdSlotHeight = 288;
    final AdPlayerAdLoadOptions options = new AdPlayerAdLoadOptions();

    if (optionsIn != null) {
      if (optionsIn.hasKey("linearAdSlotWidth")) {
        linearAdSlotWidth = optionsIn.getInt("linearAdSlotWidth");
      }

      if (optionsIn.hasKey("linearAdSlotHeight")) {
        linearAdSlotHeight = optionsIn.getInt("linearAdSlotHeight");
      }
    }
    options.linearAdSlotWidth = linearAdSlotWidth;
    options.linearAdSlotHeight = linearAdSlotHeight;

    callPlayer(() -> this.player.load(source, options));
  }

  @ReactMethod
  public void play() {
    Log.d(TAG, "play()");

    if (this.player == null) {
      return;
    }

    callPlayer(() -> this.player.play());
  }

  @ReactMethod
  public void pause() {
    Log.d(TAG, "pause()");

    if (this.player == null) {
      return;
    }

    callPlayer(() -> this.player.pause());
  }

  @ReactMethod
  public void stop() {
    Log.d(TAG, "stop()");

    if (this.player == null) {
      return;
    }

    callPlayer(() -> this.player.stop());
  }
  // endregion

  // region Private
  private void callPlayer(final Runnable runnable) {
    // The null check runs inside the posted task, on the same thread that assigns player.
    mainThreadHandler.post(() -> {
      if (player == null) {
        return;
      }

      runnable.run();
    });
  }
  // endregion

  @NonNull
  @Override
  public String getName() {
    // JS finds this module under this name in NativeModules.
    return REACT_CLASS;
  }
}
