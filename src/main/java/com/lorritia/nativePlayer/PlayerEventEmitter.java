/*
 * Turns player callbacks into named events sent to JavaScript through the React Native device
 * event emitter. Each public method builds a fresh WritableMap from its arguments and passes it,
 * together with one of the twelve event name constants, to the private emit helper. That helper is
 * the only code that touches the emitter fetched in the constructor. The names appear three times,
 * as constants, in the VideoEvents annotation and in the Events array, so a new event has to be
 * added in all three places.
 */
package com.lorritia.nativePlayer;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorritia.nativePlayer.types.PlayerAudioTrack;
import com.lorritia.nativePlayer.types.PlayerInitStatus;
import com.lorritia.nativePlayer.types.PlayerStreamCastStatus;
import com.lorritia.nativePlayer.types.PlayerTextTrack;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

class PlayerEventEmitter {

  /**
   * Source-retained string enum: lint checks that emit receives only one of these names, and
   * nothing is kept at runtime.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({
      onExoInitialised,
      onExoLoad,
      onExoLoaded,
      onExoPlaybackStateChanged,
      onExoIsLoadingChanged,
      onExoIsPlayingChanged,
      onExoPositionDiscontinuity,
      onExoProgress,
      onExoRequestReload,
      onExoStreamCastChanged,
      onExoPlayerError,
      onExoPipChanged
  })
  @interface VideoEvents {
  }

  public static final String onExoInitialised = "onExoInitialised";
  public static final String onExoLoad = "onExoLoad";
  public static final String onExoLoaded = "onExoLoaded";
  public static final String onExoPlaybackStateChanged = "onExoPlaybackStateChanged";
  public static final String onExoIsLoadingChanged = "onExoIsLoadingChanged";
  public static final String onExoIsPlayingChanged = "onExoIsPlayingChanged";
  public static final String onExoPositionDiscontinuity = "onExoPositionDiscontinuity";
  public static final String onExoProgress = "onExoProgress";
  public static final String onExoRequestReload = "onExoRequestReload";
  public static final String onExoStreamCastChanged = "onExoStreamCastChanged";
  public static final String onExoPlayerError = "onExoPlayerError";
  public static final String onExoPipChanged = "onExoPipChanged";

  /**
   * Exposes the same names as the annotation, in the same order, as a public array.
   */
  @VideoEvents
  public static final String[] Events = {
      onExoInitialised,
      onExoLoad,
      onExoLoaded,
      onExoPlaybackStateChanged,
      onExoIsLoadingChanged,
      onExoIsPlayingChanged,
      onExoPositionDiscontinuity,
      onExoProgress,
      onExoRequestReload,
      onExoStreamCastChanged,
      onExoPlayerError,
      onExoPipChanged
  };

  // event props
  private static final String message = "message";

  // error
  private static final String exceptionKey = "exception";

  // emitter
  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;


  /**
   * Fetches the JavaScript event emitter module once and reuses it for every later emit.
   */
  PlayerEventEmitter(ReactContext reactContext) {
    eventEmitter = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  // MARK: Emitter events
  public void onExoInitialised(PlayerInitStatus payload) {
    // Nests availability and casting under streamCastStatus; connecting is not sent here, unlike
    // in onExoStreamCastChanged. Both payload and its streamCastStatus must be non-null.
    WritableMap event = Arguments.createMap();
    WritableMap streamCastStatus = Arguments.createMap();
    streamCastStatus.putBoolean("available", payload.streamCastStatus.available);
    streamCastStatus.putBoolean("casting", payload.streamCastStatus.casting);
    event.putMap("streamCastStatus", streamCastStatus);
    emit(onExoInitialised, event);
  }

  public void onExoLoad() {
    emit(onExoLoad, Arguments.createMap());
  }

  /**
   * Both lists must be non-null; an empty list gives an empty array. Each track becomes a map of
   * id, label and lang, in list order.
   */
  public void onExoLoaded(long duration, List<PlayerAudioTrack> audioTracks, List<PlayerTextTrack> textTracks) {
    final WritableMap event = Arguments.createMap();

    // Audio tracks
    final WritableArray rnCustomAudioTracks = Arguments.createArray();
    for (PlayerAudioTrack audioTrack : audioTracks) {
      WritableMap rnCustomAudioTrack = Arguments.createMap();
      rnCustomAudioTrack.putString("id", audioTrack.id);
      rnCustomAudioTrack.putString("label", audioTrack.label);
      rnCustomAudioTrack.putString("lang", audioTrack.lang);
      rnCustomAudioTracks.pushMap(rnCustomAudioTrack);
    }

    // Text tracks
    final WritableArray rnCustomTextTracks = Arguments.createArray();
    for (PlayerTextTrack textTrack : textTracks) {
      WritableMap rnCustomTextTrack = Arguments.createMap();
      rnCustomTextTrack.putString("id", textTrack.id);
      rnCustomTextTrack.putString("label", textTrack.label);
      rnCustomTextTrack.putString("lang", textTrack.lang);
      rnCustomTextTracks.pushMap(rnCustomTextTrack);
    }

    // The bridge map has no long type, so duration goes out as a double; values above 2^53 would
    // lose precision.
    event.putDouble("duration", duration);
    event.putArray("audioTracks", rnCustomAudioTracks);
    event.putArray("textTracks", rnCustomTextTracks);

    emit(onExoLoaded, event);
  }

  public void onExoPlaybackStateChanged(int payload) {
    WritableMap event = Arguments.createMap();
    // The int code is sent as a JavaScript number; this class does not interpret it, so its
    // meaning comes from the caller.
    event.putDouble("state", payload);
    emit(onExoPlaybackStateChanged, event);
  }

  public void onExoIsLoadingChanged(boolean payload) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("isLoading", payload);
    emit(onExoIsLoadingChanged, event);
  }

  public void onExoIsPlayingChanged(boolean isPlaying, boolean playWhenReady) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("isPlaying", isPlaying);
    event.putBoolean("playWhenReady", playWhenReady);
    emit(onExoIsPlayingChanged, event);
  }

  public void onExoPositionDiscontinuity(int payload) {
    WritableMap event = Arguments.createMap();
    // Sent as a number, like the state code, with no mapping done here.
    event.putDouble("reason", payload);
    emit(onExoPositionDiscontinuity, event);
  }

  public void onExoProgress(long payload) {
    WritableMap event = Arguments.createMap();
    // Position is a long widened to double, so 125000 arrives in JavaScript as 125000.
    event.putDouble("position", payload);
    emit(onExoProgress, event);
  }

  /**
   * Both flags are passed through unchanged, for the JavaScript side to decide how to reload.
   */
  public void onExoRequestReload(boolean autoplay, boolean resume) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("autoplay", autoplay);
    event.putBoolean("resume", resume);
    emit(onExoRequestReload, event);
  }

  public void onExoStreamCastChanged(PlayerStreamCastStatus payload) {
    WritableMap event = Arguments.createMap();
    event.putBoolean("available", payload.available);
    event.putBoolean("connecting", payload.connecting);
    event.putBoolean("casting", payload.casting);
    emit(onExoStreamCastChanged, event);
  }

  /**
   * getMessage() may be null, which puts a null message; toString() gives the class name plus the
   * message.
   */
  public void onExoPlayerError(Exception err) {
    WritableMap error = Arguments.createMap();
    error.putString(message, err.getMessage());
    error.putString(exceptionKey, err.toString());

    emit(onExoPlayerError, error);
  }

  /**
   * Reports only whether picture-in-picture is now on.
   */
  public void onExoPipChanged(boolean enabled) {
    WritableMap error = Arguments.createMap();
    error.putBoolean("enabled", enabled);
    emit(onExoPipChanged, error);
  }

  // MARK: Emitter
  private void emit(@VideoEvents String type, WritableMap event) {
    eventEmitter.emit(type, event);
  }
}
