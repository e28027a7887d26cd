/*
 * Exposes playback commands to JavaScript as the native module RCTHighlightsPlayer. Each command
 * is posted to the main thread through mainThreadHandler, and there it runs against the shared
 * NativeHighlightsPlayer. initialize posts the player's creation on the same handler. Because the
 * queue runs in order, a command posted after initialize runs once the player exists. A command
 * that runs while player is still null is dropped without error.
 */
package com.lorritia.higlightsPlayer;

import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;

public class HighlightsPlayerModule extends ReactContextBaseJavaModule {
  public static final String REACT_CLASS = "RCTHighlightsPlayer";
  private final ReactApplicationContext context;
  public static final String TAG = "RCTHighlightsPlayer";
  /**
   * Bound to the main looper, so the player is created and used only on that thread, and every
   * ExoPlayer call stays on the thread that built it.
   */
  private final Handler mainThreadHandler;
  /**
   * Written and read only inside main-thread runnables, and null until the creation posted by
   * initialize has run.
   */
  private NativeHighlightsPlayer player;

  HighlightsPlayerModule(ReactApplicationContext context) {
    super(context);
    Log.d(TAG, "constructor()");
    this.context = context;
    mainThreadHandler = new Handler(context.getMainLooper());

  }

  @Override
  public void initialize() {
    super.initialize();
    Log.d(TAG, "initialize()");
    // If an instance already exists, createPlayerInstance keeps it and rebuilds its ExoPlayer with
    // this new emitter, rather than making a second player.
    mainThreadHandler.post(() -> {
      HighlightsPlayerEventEmitter eventEmitter = new HighlightsPlayerEventEmitter(context);
      player = NativeHighlightsPlayer.createPlayerInstance(context, eventEmitter);
    });
  }

  @Override
  @NonNull
  public String getName() {
    return REACT_CLASS;
  }

  @ReactMethod
  public void load(ReadableArray sources) {
    // toArrayList yields plain Objects, and toArray into String[] throws ArrayStoreException if
    // any element is not a string.
    String[] sourcesArray = sources.toArrayList().toArray(new String[0]);
    Log.d(TAG, "load(): " + sourcesArray);
    callPlayer(() -> player.load(sourcesArray));
  }

  @ReactMethod
  public void play() {
    Log.d(TAG, "play()");
    callPlayer(() -> player.play());
  }

  @ReactMethod
  public void playAtIndex(int index) {
    Log.d(TAG, "playAtIndex(" + index + ")");
    callPlayer(() -> player.playAtIndex(index));
  }

  @ReactMethod
  public void pause() {
    Log.d(TAG, "pause()");
    callPlayer(() -> player.pause());
  }

  @ReactMethod
  public void next() {
    Log.d(TAG, "next()");
    callPlayer(() -> player.next());
  }

  @ReactMethod
  public void previous() {
    Log.d(TAG, "previous()");
    callPlayer(() -> player.previous());
  }

  @ReactMethod
  public void mute(boolean muted) {
    Log.d(TAG, "mute(" + muted + ")");
    callPlayer(() -> player.mute(muted));
  }

  @ReactMethod
  public void destroy() {
    Log.d(TAG, "destroy()");
    // Maps to onDestroy, which clears the playlist and the view holder's views but keeps the
    // player instance for later loads.
    callPlayer(() -> player.onDestroy());
  }

  @ReactMethod
  public void resume() {
    Log.d(TAG, "resume()");
    callPlayer(() -> player.resume());
  }


  /**
   * The null check runs on the main thread when the runnable executes, not when the command
   * arrives from JavaScript.
   */
  private void callPlayer(Runnable runnable) {
    mainThreadHandler.post(() -> {
      if (player == null) {
        return;
      }
      runnable.run();
    });
  }

}
