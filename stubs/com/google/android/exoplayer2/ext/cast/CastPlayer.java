// Stands in for ExoPlayer's cast extension CastPlayer (com.google.android.exoplayer2.ext.cast, not served on
// Maven Central): a Player for the Cast receiver, built on ExoPlayer's SimpleBasePlayer. It keeps the media
// item, prepare, play-when-ready, position and stop state the receiver is told, loads the item on the
// connected session's RemoteMediaClient, and renders nothing. The duration stays unknown.
package com.google.android.exoplayer2.ext.cast;

import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleBasePlayer;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;

public class CastPlayer extends SimpleBasePlayer {
  private static final Commands COMMANDS = new Commands.Builder().addAll(
      COMMAND_PLAY_PAUSE, COMMAND_PREPARE, COMMAND_STOP, COMMAND_RELEASE, COMMAND_SET_MEDIA_ITEM,
      COMMAND_CHANGE_MEDIA_ITEMS, COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM, COMMAND_GET_CURRENT_MEDIA_ITEM,
      COMMAND_GET_TIMELINE).build();

  private final CastContext castContext;
  private final CastStateListener castStateListener = state -> onCastStateChanged();
  @Nullable private SessionAvailabilityListener sessionAvailabilityListener;
  private boolean sessionAvailable;

  @Nullable private MediaItem mediaItem;
  private int mediaItemUid;
  private boolean prepared;
  private boolean playWhenReady;
  private long positionMs;

  public CastPlayer(CastContext castContext) {
    super(Looper.getMainLooper());
    this.castContext = castContext;
    this.sessionAvailable = currentSession() != null;
    castContext.addCastStateListener(castStateListener);
  }

  public void setSessionAvailabilityListener(@Nullable SessionAvailabilityListener listener) {
    this.sessionAvailabilityListener = listener;
  }

  @Override
  protected State getState() {
    State.Builder state = new State.Builder()
        .setAvailableCommands(COMMANDS)
        .setPlayWhenReady(playWhenReady, PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST);
    if (mediaItem != null) {
      state.setPlaylist(ImmutableList.of(new MediaItemData.Builder(mediaItemUid).setMediaItem(mediaItem).build()))
          .setCurrentMediaItemIndex(0)
          .setContentPositionMs(positionMs)
          .setPlaybackState(prepared && sessionAvailable ? STATE_READY : STATE_IDLE);
    }
    return state.build();
  }

  @Override
  protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
    mediaItem = mediaItems.isEmpty() ? null : mediaItems.get(startIndex == C.INDEX_UNSET ? 0 : startIndex);
    mediaItemUid++;
    positionMs = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
    loadOnReceiver();
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleRemoveMediaItems(int fromIndex, int toIndex) {
    mediaItem = null;
    positionMs = 0;
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handlePrepare() {
    keepPosition();
    prepared = true;
    // Loading waits for prepare here, whereas ExoPlayer's CastPlayer queues items on the receiver
    // as soon as they are set and its prepare does nothing.
    loadOnReceiver();
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
    keepPosition();
    // Only recorded, whereas ExoPlayer's CastPlayer tells the receiver to play or pause.
    this.playWhenReady = playWhenReady;
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
    // Only recorded, whereas the real player seeks the receiver's media.
    this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleStop() {
    keepPosition();
    // The receiver is not told to stop, unlike ExoPlayer's CastPlayer.
    prepared = false;
    return Futures.immediateVoidFuture();
  }

  @Override
  protected ListenableFuture<?> handleRelease() {
    castContext.removeCastStateListener(castStateListener);
    return Futures.immediateVoidFuture();
  }

  /** Freezes the extrapolated position before the state changes. */
  private void keepPosition() {
    if (mediaItem != null) {
      positionMs = getContentPosition();
    }
  }

  private void loadOnReceiver() {
    CastSession session = currentSession();
    if (prepared && mediaItem != null && mediaItem.localConfiguration != null && session != null) {
      // Sends just the URI with no tracks or metadata, whereas ExoPlayer's CastPlayer converts
      // each item to a queue item.
      session.getRemoteMediaClient().load(new MediaInfo(mediaItem.localConfiguration.uri.toString(), ImmutableList.of()));
    }
  }

  @Nullable
  private CastSession currentSession() {
    return castContext.getSessionManager().getCurrentCastSession();
  }

  private void onCastStateChanged() {
    boolean available = currentSession() != null;
    if (available == sessionAvailable) {
      return;
    }
    keepPosition();
    sessionAvailable = available;
    loadOnReceiver();
    invalidateState();
    if (sessionAvailabilityListener != null) {
      if (available) {
        sessionAvailabilityListener.onCastSessionAvailable();
      } else {
        sessionAvailabilityListener.onCastSessionUnavailable();
      }
    }
  }
}
