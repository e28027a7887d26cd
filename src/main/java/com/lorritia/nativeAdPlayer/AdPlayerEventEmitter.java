/*
 * Turns native ad-playback callbacks into React Native device events. Each public method builds a
 * fresh payload map with Arguments.createMap, fills it from its arguments, and hands it to the
 * private emit with its fixed event name. emit forwards the map to the RCTDeviceEventEmitter JS
 * module, which the constructor fetches once and keeps. The name constants are also the members of
 * the AdEvents annotation, so lint can check emit's type argument against them, and Events lists
 * the same sixteen names.
 */
package com.lorritia.nativeAdPlayer;

import androidx.annotation.StringDef;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorritia.nativeAdPlayer.types.AdPlayerInitStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
class AdPlayerEventEmitter {

  /**
   * With SOURCE retention the annotation is kept only for compile-time and lint checks and is not
   * in the class file; a string outside the listed constants passed to emit is flagged by lint,
   * not at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @StringDef({
    onImaInitialised,
    onImaLoad,
    onImaLoaded,
    onImaStarted,
    onImaPaused,
    onImaResumed,
    onImaProgress,
    onImaQuartile,
    onImaCompleted,
    onImaClicked,
    onImaTapped,
    onImaPlayerError,
    onImaPlaylistProgress,
    onImaSkippable,
    onImaSkipped,
    onImaSkippableStateChanged
  })
  @interface AdEvents {}

  /**
   * Each constant's value equals its own name, and that string is the event name JS listeners
   * subscribe to.
   */
  public static final String onImaInitialised = "onImaInitialised";
  public static final String onImaLoad = "onImaLoad";
  public static final String onImaLoaded = "onImaLoaded";
  public static final String onImaStarted = "onImaStarted";
  public static final String onImaPaused = "onImaPaused";
  public static final String onImaResumed = "onImaResumed";
  public static final String onImaProgress = "onImaProgress";
  public static final String onImaQuartile = "onImaQuartile";
  public static final String onImaCompleted = "onImaCompleted";
  public static final String onImaClicked = "onImaClicked";
  public static final String onImaTapped = "onImaTapped";
  public static final String onImaPlayerError = "onImaPlayerError";
  public static final String onImaPlaylistProgress = "onImaPlaylistProgress";
  public static final String onImaSkippable = "onImaSkippable";
  public static final String onImaSkipped = "onImaSkipped";
  public static final String onImaSkippableStateChanged = "onImaSkippableStateChanged";

  /**
   * Holds the same sixteen names as AdEvents, so a new event needs its constant, its StringDef
   * entry and its entry here.
   */
  public static final String[] Events = new String[]{
    onImaInitialised,
    onImaLoad,
    onImaLoaded,
    onImaStarted,
    onImaPaused,
    onImaResumed,
    onImaProgress,
    onImaQuartile,
    onImaCompleted,
    onImaClicked,
    onImaTapped,
    onImaPlayerError,
    onImaPlaylistProgress,
    onImaSkippable,
    onImaSkipped,
    onImaSkippableStateChanged
  };

  /**
   * Payload keys shared by the error event; the two code keys are written inline below.
   */
  private static final String message = "message";
  private static final String exceptionKey = "exception";

  private final DeviceEventManagerModule.RCTDeviceEventEmitter eventEmitter;

  AdPlayerEventEmitter(final ReactContext context) {
    // Looked up once here; every later emit reuses this reference for the emitter's whole life.
    this.eventEmitter = context
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
  }

  // region Private

  private void emit(@AdEvents final String type, final WritableMap event) {
    // The map goes to JS under the given name; a new map is made for each call.
    this.eventEmitter.emit(type, event);
  }
  // endregion

  // region Public
  public void onImaInitialised(final AdPlayerInitStatus status) {
    final WritableMap payload = Arguments.createMap();

    this.emit(onImaInitialised, payload);
  }

  public void onImaLoad() {
    this.emit(onImaLoad, Arguments.createMap());
  }

  public void onImaLoaded(final long duration) {
    final WritableMap payload = Arguments.createMap();
    // WritableMap has no long setter, so the long goes in as a double, which holds it exactly up
    // to 2^53; a duration of 30000 arrives in JS as 30000.
    payload.putDouble("duration", duration);

    this.emit(onImaLoaded, payload);
  }

  public void onImaStarted(final long position, final long duration) {
    final WritableMap payload = Arguments.createMap();
    payload.putDouble("position", position);
    payload.putDouble("duration", duration);

    this.emit(onImaStarted, payload);
  }

  public void onImaPlaylistProgress(final int count, final int index) {
    final WritableMap payload = Arguments.createMap();
    // These ints go in as doubles while quartile uses putInt; JS sees a plain number either way.
    payload.putDouble("count", count);
    payload.putDouble("index", index);

    this.emit(onImaPlaylistProgress, payload);
  }

  public void onImaPaused() {
    this.emit(onImaPaused, Arguments.createMap());
  }

  public void onImaResumed() {
    this.emit(onImaResumed, Arguments.createMap());
  }

  public void onImaProgress(final long position) {
    final WritableMap payload = Arguments.createMap();
    payload.putDouble("position", position);

    this.emit(onImaProgress, payload);
  }

  public void onImaQuartile(final int quartile) {
    final WritableMap payload = Arguments.createMap();
    payload.putInt("quartile", quartile);

    this.emit(onImaQuartile, payload);
  }

  public void onImaCompleted(final Exception err, final boolean isFinalAd) {
    final WritableMap payload = Arguments.createMap();
    payload.putBoolean("isFinalAd", isFinalAd);

    this.emit(onImaCompleted, payload);
  }

  public void onImaClicked() {
    this.emit(onImaClicked, Arguments.createMap());
  }

  public void onImaSkippable(final boolean skippable, final boolean countdown) {
    final WritableMap payload = Arguments.createMap();
    payload.putBoolean("skippable", skippable);
    payload.putBoolean("countdown", countdown);

    this.emit(onImaSkippable, payload);
  }

  public void onImaTapped() {
    this.emit(onImaTapped, Arguments.createMap());
  }

  public void onImaSkipped() {
    this.emit(onImaSkipped, Arguments.createMap());
  }

  public void onImaSkippableStateChanged(final boolean skippable) {
    final WritableMap payload = Arguments.createMap();
    payload.putBoolean("skippable", skippable);

    this.emit(onImaSkippableStateChanged, payload);
  }

  public void onImaPlayerError(final Exception err,
                               final int internalErrorCode,
                               final int vastErrorCode) {
    final WritableMap err_payload = Arguments.createMap();
    // getMessage can return null when the exception has none, while toString always gives at least
    // the class name, so exception carries more than message.
    err_payload.putString(message, err.getMessage());
    err_payload.putString(exceptionKey, err.toString());

    // -1 marks a missing code, and the key is then left out rather than sent as -1: with
    // internalErrorCode -1 and vastErrorCode 303, JS receives only vastErrorCode 303.
    if (internalErrorCode != -1) {
      err_payload.putInt("internalErrorCode", internalErrorCode);
    }

    if (vastErrorCode != -1) {
      err_payload.putInt("vastErrorCode", vastErrorCode);
    }

    this.emit(onImaPlayerError, err_payload);
  }

  // endregion
}
