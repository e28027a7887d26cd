/*
 * Wraps one ExoPlayer that plays a looping playlist of video URIs, builds the views that show it,
 * and reports playback state to JavaScript through the event emitter. The module creates it
 * through createPlayerInstance and then forwards commands to it. The ExoPlayer listener callbacks
 * report the duration when ready and the new index after automatic transitions. Lifecycle
 * callbacks pause when the host goes to background and resume on return only if playback was
 * running before. initialisePlayer replaces both the ExoPlayer and videoPlayerView, so anyone
 * holding the old view must fetch it again after re-creation.
 */
package com.lorritia.higlightsPlayer;

import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactContext;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.lorritia.higlightsPlayer.playerView.HighlightsPlayerViewHolder;

public class NativeHighlightsPlayer implements Player.Listener, LifecycleEventListener {

    /**
     * One process-wide instance: created on first call, and later calls rebuild its ExoPlayer
     * instead of making another.
     */
    private static NativeHighlightsPlayer instance;
    public static final String TAG = "NativeHighlightsPlayer";
    private static final long PROGRESS_UPDATE_INTERVAL_MS = 250;
    private SimpleExoPlayer exoPlayer;
    private SubtitleView subtitleView;
    private HighlightsPlayerEventEmitter eventEmitter;
    /**
     * Level restored by mute(false). It is set from the fresh player's volume in initialisePlayer
     * and by load.
     */
    private float currentVolume;
    private final Timeline.Period period = new Timeline.Period();
    private View videoView;
    private View shutterView;
    private ViewGroup videoPlayerView;
    /**
     * Nothing in this class sets it to true, so videoView is a SurfaceView.
     */
    private boolean useTextureView = false;
    private ReactContext context;
    /**
     * Follows the last play, pause or resume call. onHostPause copies it into
     * isPausedBeforeBackground before pausing.
     */
    private boolean isPaused = false;
    private boolean isPausedBeforeBackground = false;

    public NativeHighlightsPlayer(ReactContext context, HighlightsPlayerEventEmitter eventEmitter) {
        Log.d(TAG, "constructor()");
        this.context = context;
        this.eventEmitter = eventEmitter;
        initialisePlayer(eventEmitter);
        // Registered once per instance. Re-creation through createPlayerInstance keeps this first
        // context and listener registration.
        context.addLifecycleEventListener(this);
    }

    /**
     * On a repeat call the new emitter replaces the old one and the ExoPlayer and views are
     * rebuilt, so earlier playlist and view references are lost.
     */
    public static NativeHighlightsPlayer createPlayerInstance(ReactContext context,
                                                              HighlightsPlayerEventEmitter eventEmitter) {
        if (instance == null) {
            instance = new NativeHighlightsPlayer(context, eventEmitter);
        } else {
            instance.initialisePlayer(eventEmitter);
        }
        return instance;
    }


    /**
     * Throws IllegalStateException if createPlayerInstance has never run.
     */
    public static NativeHighlightsPlayer getPlayerInstance() {
        if (instance == null) {
            throw new IllegalStateException("Player not created");
        }
        return instance;
    }

    /**
     * Returns the outer FrameLayout, which is replaced on every initialisePlayer.
     */
    public View getVideoPlayerView() {
        return videoPlayerView;
    }

    public void load(String[] sources) {
        Log.d(TAG, "Player:load()");

        // Clearing first makes load replace the playlist rather than append to it. Each URI
        // becomes one item, in array order.
        exoPlayer.clearMediaItems();
        for (String source : sources) {
            MediaItem mediaItem = MediaItem.fromUri(source);
            exoPlayer.addMediaItem(mediaItem);
        }

        exoPlayer.prepare();
        // Level that mute(false) restores. While muted, the level saved before is kept.
        if (exoPlayer.getVolume() > 0) {
            currentVolume = exoPlayer.getVolume();
        }

    }


    public void play() {
        Log.d(TAG, "Player:play()");
        eventEmitter.onExoHighlightsPaused(false);
        exoPlayer.play();
        exoPlayer.seekTo(C.TIME_UNSET);
        isPaused = false;
    }

    public void pause() {
        Log.d(TAG, "Player:pause()");
        eventEmitter.onExoHighlightsPaused(true);
        exoPlayer.pause();
        isPaused = true;
    }

    public void previous() {
        Log.d(TAG, "Player:previous()");
        // With REPEAT_MODE_ALL set in initialisePlayer, navigation wraps: next from the last of 3
        // items goes to index 0, and previous from index 0 goes to index 2.
        exoPlayer.seekToPreviousWindow();
        // Navigating also unpauses. The reported index is read back from the player after the
        // seek.
        resume();
        eventEmitter.onExoHighlightsVideoChanged(exoPlayer.getCurrentWindowIndex(), false);
    }

    public void next() {
        Log.d(TAG, "Player:next()");
        exoPlayer.seekToNextWindow();
        resume();
        eventEmitter.onExoHighlightsVideoChanged(exoPlayer.getCurrentWindowIndex(), false);
    }

    /**
     * Muting sets the volume to 0. Unmuting restores currentVolume, for example 1.0 at the default
     * level, so the earlier level returns.
     */
    public void mute(boolean isMuted) {
        Log.d(TAG, "Player:mute(" + isMuted + ")");
        if (isMuted) {
            exoPlayer.setVolume(0);
        } else {
            exoPlayer.setVolume(currentVolume);
        }
        eventEmitter.onExoHighlightsMuted(isMuted);
    }

    /**
     * Unlike play, this only sets playWhenReady and does not seek, so playback continues from the
     * current position.
     */
    public void resume() {
        Log.d(TAG, "Player:resume()");
        eventEmitter.onExoHighlightsPaused(false);
        exoPlayer.setPlayWhenReady(true);
        isPaused = false;
    }

    public void resumeFromBackground() {
        Log.d(TAG, "Player:resumeFromBackground() " + isPausedBeforeBackground);
        // Resumes only if playback was running when the host went to background, so a user's pause
        // survives the round trip.
        if (!isPausedBeforeBackground) {
            resume();
        }
    }


    public void onDestroy() {
        Log.d(TAG, "Player:onDestroy()");
        // Restores the saved volume so the next session starts unmuted, then clears the views kept
        // by the view holder.
        exoPlayer.setVolume(currentVolume);
        exoPlayer.clearMediaItems();
        HighlightsPlayerViewHolder.getInstance(context).portraitView = null;
        HighlightsPlayerViewHolder.getInstance(context).landscapeView = null;

    }


    public void playAtIndex(int currentItemIndex) {
        Log.d(TAG, "Player:playAtIndex()" + currentItemIndex);
        exoPlayer.seekTo(currentItemIndex, C.TIME_UNSET);
        resume();
        // Reports the index read back from the player after the seek, marked as a manual change.
        eventEmitter.onExoHighlightsVideoChanged(exoPlayer.getCurrentWindowIndex(), false);
    }


    @Override
    public void onPlaybackStateChanged(int state) {
        // STATE_READY can recur after buffering or seeks, so the duration event may be sent more
        // than once for the same item.
        if (state == Player.STATE_READY) {
            eventEmitter.onExoHighlightsVideoDurationChanged(
                    (int) exoPlayer.getDuration()
            );
        }
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        // Only automatic transitions are reported here. Manual navigation already reports its own
        // event with false.
        if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
            eventEmitter.onExoHighlightsVideoChanged(exoPlayer.getCurrentWindowIndex(), true);
        }
    }

    private void initialisePlayer(HighlightsPlayerEventEmitter eventEmitter) {
        // Releasing the old player first, and removing this listener, stops a replaced ExoPlayer
        // from sending callbacks alongside the new one.
        releasePlayer();

        Log.d(TAG, "Player:initialisePlayer");

        this.eventEmitter = eventEmitter;

        exoPlayer = new SimpleExoPlayer.Builder(context).build();
        exoPlayer.addListener(this);
        // Baseline level for unmute before any load.
        currentVolume = exoPlayer.getVolume();
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        params.gravity = Gravity.CENTER;
        videoView = useTextureView ? new TextureView(context) : new SurfaceView(context);
        videoView.setLayoutParams(layoutParams);

        subtitleView = new SubtitleView(context);
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setUserDefaultStyle();
        subtitleView.setUserDefaultTextSize();

        final AspectRatioFrameLayout contentFrame = new AspectRatioFrameLayout(context);
        contentFrame.setLayoutParams(params);

        contentFrame.addView(videoView);
        contentFrame.addView(subtitleView);

        // RESIZE_MODE_FILL stretches the frame to its parent and ignores the video's aspect ratio,
        // and cropping scaling fills the surface.
        contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        exoPlayer.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

        shutterView = new View(context);
        shutterView.setLayoutParams(layoutParams);
        shutterView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

        // Attaches the player's video output to whichever view type was created above.
        if (videoView instanceof TextureView) {
            exoPlayer.setVideoTextureView((TextureView) videoView);
        } else if (videoView instanceof SurfaceView) {
            SurfaceView surfaceView = (SurfaceView) videoView;
            exoPlayer.setVideoSurfaceHolder(surfaceView.getHolder());
        }

        videoPlayerView = new FrameLayout(context);
        videoPlayerView.setLayoutParams(layoutParams);
        videoPlayerView.addView(contentFrame);

    }

    private void releasePlayer() {
        Log.d(TAG, "releasePlayer");
        if (exoPlayer != null) {
            exoPlayer.removeListener(this);
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onHostResume() {
        Log.d(TAG, "OnHostResume");
        resumeFromBackground();
    }

    @Override
    public void onHostPause() {
        Log.d(TAG, "OnHostPause");
        // The snapshot must come before pause(), which sets isPaused to true and would otherwise
        // always record paused.
        isPausedBeforeBackground = isPaused;
        pause();

    }

    @Override
    public void onHostDestroy() {
        Log.d(TAG, "OnHostDestroy");
    }
}
