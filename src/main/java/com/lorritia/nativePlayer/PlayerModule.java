/*
 * React Native module that exposes player controls to JavaScript and forwards them to a
 * NativePlayer created on the main thread. Each ReactMethod checks its arguments, converts bridge
 * values to plain Java types and queues the player call through callPlayer. callPlayer posts to
 * the main looper and skips the call while the player does not exist yet. Picture-in-picture is
 * entered by launching PipActivity when the app-op allows it, and closed by a broadcast.
 * Fullscreen goes to the orientation module that is looked up in initialize.
 */
package com.lorritia.nativePlayer;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.lorritia.nativePlayer.pip.PipActivity;
import com.lorritia.nativePlayer.types.PlayerVideoDrm;
import com.lorritia.nativePlayer.types.PlayerVideoFormat;
import com.lorritia.nativePlayer.types.PlayerVideoLoadOptions;
import com.lorritia.nativePlayer.types.PlayerVideoSource;
import com.lorritia.orientation.OrientationModule;

public class PlayerModule  extends ReactContextBaseJavaModule {
  public static final String TAG = "RCTVideoPlayer";
  public static final String REACT_CLASS = "RCTVideoPlayer";

  private final ReactApplicationContext context;
  private OrientationModule orientationModule;
  private final Handler mainThreadHandler;

  /**
   * Stays null until the task posted in initialize runs, so calls that arrive earlier are dropped.
   */
  private NativePlayer player;
  private boolean isPipSupported = false;

  PlayerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    Log.d(TAG, "PlayerModule:constructor()");

    this.context = reactContext;
    this.mainThreadHandler = new Handler(context.getMainLooper());

    // Picture-in-picture needs API level 24 (N) or later; below that, enterPictureInPictureMode
    // returns at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      this.isPipSupported = true;
    }
  }

  @Override
  public void initialize() {
    super.initialize();
    Log.d(TAG, "PlayerModule:initialize()");

    // Found by its registered name; toggleFullscreen depends on this lookup succeeding.
    orientationModule = (OrientationModule) context.getCatalystInstance().getNativeModule("RCTOrientation");
    // The player is created in a posted task, so it exists only after initialize has returned and
    // the main thread has run that task.
    this.mainThreadHandler.post(() -> {
      PlayerEventEmitter emitter = new PlayerEventEmitter(context);
      player = NativePlayer.createPlayerInstance(context, emitter);
    });
  }

  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }

  @ReactMethod
  public void initPlayer (@Nullable ReadableMap sourceIn) {
    Log.d(TAG, "initPlayer()");

    // There is no early null check here, but callPlayer still skips the call while player is null.
    callPlayer(() -> {
      player.init();
    });
  }

  @ReactMethod
  public void load (@Nullable ReadableMap sourceIn, @Nullable ReadableMap optionsIn) {
    Log.d(TAG, "load(): " + sourceIn + ", " + optionsIn);
    // A null player or source turns load into a no-op.
    if (player == null) return;
    if (sourceIn == null) return;

    final PlayerVideoSource source = new PlayerVideoSource();
    source.src = sourceIn.getString("src");
    // The JavaScript number is truncated toward zero, so 12.9 becomes 12.
    source.position = (long) sourceIn.getDouble("position");
    source.format = PlayerVideoFormat.fromLabel(sourceIn.getString("format"));
    source.drm = PlayerVideoDrm.fromLabel(sourceIn.getString("drm"));
    source.licenseUrl = sourceIn.getString("licenseUrl");

    final PlayerVideoLoadOptions options = new PlayerVideoLoadOptions();
    if (optionsIn != null) {
      // autoplay is false when the key is absent; with no options map, the object keeps its field
      // defaults.
      options.autoplay = (optionsIn.hasKey("autoplay")) ? optionsIn.getBoolean("autoplay") : false;
    }

    callPlayer(() -> {
      player.load(source, options);
    });
  }

  @ReactMethod
  public void play () {
    Log.d(TAG, "play()");
    if (player == null) return;

    callPlayer(() -> {
      player.play();
    });
  }

  @ReactMethod
  public void pause () {
    Log.d(TAG, "pause()");
    if (player == null) return;

    callPlayer(() -> {
      player.pause();
    });
  }

  @ReactMethod
  public void seek (@Nullable Double positionIn) {
    Log.d(TAG, "seek(): " + positionIn);
    if (player == null) return;
    if (positionIn == null) return;

    // Fractional positions are truncated, so 1500.7 seeks to 1500.
    final long position = positionIn.longValue();

    callPlayer(() -> {
      player.seek(position);
    });
  }


  @ReactMethod
  public void stop () {
    Log.d(TAG, "stop()");
    if (player == null) return;

    callPlayer(() -> {
      player.stop();
    });
  }

  @ReactMethod
  public void setAudio (@Nullable ReadableArray langIn, @Nullable ReadableArray formatIn) {
    Log.d(TAG, "setAudio(): " + langIn + ", " + formatIn);
    if (player == null) return;
    if (langIn == null || formatIn == null) return;

    // Each entry must be a string, or toArray with a String array throws ArrayStoreException.
    final String[] langs = langIn.toArrayList().toArray(new String[0]);
    final String[] formats = formatIn.toArrayList().toArray(new String[0]);

    callPlayer(() -> {
      player.setAudio(langs, formats);
    });
  }

  @ReactMethod
  public void setSubtitle (@Nullable Boolean enabledIn, @Nullable ReadableArray langIn) {
    Log.d(TAG, "setSubtitle(): " + enabledIn + ", " + langIn);
    if (player == null) return;
    if (enabledIn == null || langIn == null) return;

    // Unboxing happens only after the null check above.
    final boolean enabled = enabledIn;
    final String[] langs = langIn.toArrayList().toArray(new String[0]);

    callPlayer(() -> {
      player.setSubtitle(enabled, langs);
    });
  }

  @ReactMethod
  public void setMuted (@Nullable Boolean muted) {
    Log.d(TAG, "setMuted(): " + muted);
    if (player == null) return;

    callPlayer(() -> {
      player.setMuted(muted);
    });
  }

  @ReactMethod
  public void toggleFullscreen () {
    Log.d(TAG, "toggleFullscreen()");
    if (player == null) return;

    // Called directly on the bridge thread, not through callPlayer, and does not touch the player.
    orientationModule.toggleOrientation();
  }

  @ReactMethod
  public void showCastDialog () {
    Log.d(TAG, "showCastDialog()");
    if (player == null) return;

    callPlayer(() -> {
      player.showCastDialog();
    });
  }

  @ReactMethod
  public void togglePlayerVisibility (boolean hidden) {
      Log.d(TAG, "hidePlayer(hidden: " + hidden + ")");
      if (player == null) return;

      callPlayer(() -> {
        player.togglePlayerVisibility(hidden);
      });
  }

  @ReactMethod
  public void setPipMode(boolean enabled) {
    // Opening goes through the permission and API checks; closing only sends a broadcast with this
    // action.
    if(enabled)  {
      enterPictureInPictureMode();
    } else {
      Intent mediaIntent = new Intent("com.lorritia.nativePlayer.pip.ACTION_PIP_CLOSE");
      context.sendBroadcast(mediaIntent);
    }
  }

  @ReactMethod
  public void hasPipPermission(final Promise promise) {
    // Resolves only when the picture-in-picture app-op is MODE_ALLOWED; a missing AppOpsManager or
    // any other mode rejects with NOT_ALLOWED.
    AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    if (manager != null) {
      int result = manager.checkOpNoThrow(
          "android:picture_in_picture",
          android.os.Process.myUid(),
          context.getPackageName()
      );
      if (result == AppOpsManager.MODE_ALLOWED) {
        promise.resolve("Permission enabled");
        return;
      }
    }
    promise.reject("NOT_ALLOWED", "Permission not enabled");
  }


  private void enterPictureInPictureMode() {
    // Returns with no error sent to JavaScript on API levels below 24, when the app-op is not
    // allowed, or when there is no current activity.
    if(!this.isPipSupported) return;

    AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
    if (manager != null) {
      int result = manager.checkOpNoThrow(
          "android:picture_in_picture",
          android.os.Process.myUid(),
          context.getPackageName()
      );
      if (result == AppOpsManager.MODE_ALLOWED) {
        Activity activity = getCurrentActivity();
        if (activity != null) {
            Intent intent = new Intent(context, PipActivity.class);
            activity.startActivity(intent);
        }
      }
    }
  }

  /**
   * Runs every player call on the main thread in the order posted; the null check is repeated
   * there because player is assigned by a posted task.
   */
  private void callPlayer (Runnable runnable) {
    this.mainThreadHandler.post(() -> {
      if (player == null) return;
      runnable.run();
    });
  }
}
