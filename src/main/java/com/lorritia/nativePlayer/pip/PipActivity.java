/*
 * An activity that shows the shared player in a picture-in-picture window. onCreate registers a
 * play-state listener and a broadcast receiver, then enters PiP with 16:9 params and three
 * buttons: seek back, play/pause and seek forward. It then hands its black root FrameLayout to
 * PlayerViewHolder and enables pip there. Each button fires a broadcast that the receiver turns
 * into a NativePlayer call. The play/pause icon follows isPlaying, which the listener refreshes.
 * Leaving PiP empties the root view and finishes the task, first bringing MainActivity to the
 * front when the activity is still started. onDestroy undoes the registrations and disables pip in
 * the holder.
 */
package com.lorritia.nativePlayer.pip;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.util.Rational;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.ReactContext;
import com.google.android.exoplayer2.Player;
import com.lorritia.MainActivity;
import com.lorritia.R;
import com.lorritia.nativePlayer.NativePlayer;
import com.lorritia.nativePlayer.PlayerViewHolder;

import java.util.Arrays;

public class PipActivity extends AppCompatActivity {
  private final String TAG = "PipActivity";
  private static final int ASPECT_HEIGHT = 9;
  private static final int ASPECT_WIDTH = 16;
  private Player.Listener isPlayingListener;
  private BroadcastReceiver messageReceiver;
  private boolean isPlaying = false;
  /**
   * Public so other code can broadcast it. The receiver handles it the same way as leaving PiP.
   */
  public static final String ACTION_PIP_CLOSE = "com.lorritia.nativePlayer.pip.ACTION_PIP_CLOSE";

  /**
   * Distinct request codes keep the PendingIntents apart. Both seek buttons share ACTION_PIP_SEEK
   * and differ only in an extra, which PendingIntent matching ignores. With the same code,
   * FLAG_UPDATE_CURRENT would give both buttons the same "back" value.
   */
  private static final int ACTION_PIP_PAUSE_CODE = 0;
  private static final int ACTION_PIP_PLAY_CODE = 1;
  private static final int ACTION_PIP_SEEK_FORWARD_CODE = 2;
  private static final int ACTION_PIP_SEEK_BACK_CODE = 3;

  private static final String ACTION_PIP_PLAY_PAUSE  = "com.lorritia.nativePlayer.pip.ACTION_PIP_PLAY_PAUSE";
  private static final String ACTION_PIP_SEEK  = "com.lorritia.nativePlayer.pip.ACTION_PIP_SEEK";

  public FrameLayout rootView;
  private ReactContext reactContext;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before PiP is entered, so play-state changes from here on update the button.
    registerReceiverAndListener();
    isPlaying = NativePlayer.getPlayerInstance().isPlaying();
    reactContext = ((ReactApplication) getApplicationContext()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
    // API 26 and up enter PiP with params and buttons. API 24–25 enter plain PiP without buttons.
    // Older versions do not enter PiP.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      enterPictureInPictureMode(buildParams());
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      enterPictureInPictureMode();
    }
    rootView = new FrameLayout(reactContext);
    rootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    rootView.setBackgroundColor(Color.BLACK);
    setContentView(rootView);

    PlayerViewHolder.getInstance(reactContext).pipView = this;
    PlayerViewHolder.getInstance(reactContext).enablePip();
  }

  @Override
  public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
    if (!isInPictureInPictureMode) {
      disablePictureInPictureMode();
    } else {
      // Play state is read again because it may have changed since onCreate. Rebuilding the params
      // keeps the icon in step.
      isPlaying = NativePlayer.getPlayerInstance().isPlaying();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        setPictureInPictureParams(buildParams());
      }
    }
    super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
  }

  private void disablePictureInPictureMode() {
    rootView.removeAllViews();
    // CREATED means the activity is stopped, as after the window is closed, so only the task is
    // removed. STARTED means the window is still visible, so MainActivity is reordered to the
    // front before this task goes. In any other state, only the views are removed.
    if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
      finishAndRemoveTask();
    } else if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED) {
      Intent intent = new Intent(this, MainActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      finishAndRemoveTask();
    }
  }

  private PictureInPictureParams buildParams() {
    // The window uses a 16:9 ratio, that is Rational(16, 9).
    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder()
        .setAspectRatio(new Rational(ASPECT_WIDTH, ASPECT_HEIGHT));

    // The buttons show in list order: seek back (true), play/pause, then seek forward (false).
    builder.setActions(Arrays.asList(getSeekAction(true),  getPlayPauseAction(), getSeekAction(false)));
    // On API 31 and up, the window can resize seamlessly and enters PiP automatically.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      builder
          .setSeamlessResizeEnabled(true)
          .setAutoEnterEnabled(true);
    }
    return builder.build();
  }

  private RemoteAction getSeekAction(boolean back) {
    PendingIntent pi;
    Intent intent;
    intent = new Intent(ACTION_PIP_SEEK);
    intent.putExtra("back", back);
    pi = PendingIntent.getBroadcast(
      reactContext,
      back ? ACTION_PIP_SEEK_BACK_CODE: ACTION_PIP_SEEK_FORWARD_CODE,
      intent,
      PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );
    // The title also serves as the content description.
    String title = back ?  "Seek back" : "Seek forward";
    return new RemoteAction(Icon.createWithResource(this, back ? R.drawable.ic_player_seek_back : R.drawable.ic_player_seek_forward), title, title, pi);
  }

  private RemoteAction getPlayPauseAction() {
    PendingIntent pi;
    Intent intent;
    intent = new Intent(ACTION_PIP_PLAY_PAUSE);
    pi = PendingIntent.getBroadcast(
        reactContext,
      isPlaying ? ACTION_PIP_PAUSE_CODE : ACTION_PIP_PLAY_CODE,
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    );

    String title = isPlaying ? "Pause" : "Play";
    return new RemoteAction(Icon.createWithResource(this, isPlaying ? R.drawable.ic_player_pause: R.drawable.ic_player_play), title, title, pi);
  }


  private void registerReceiverAndListener() {
    isPlayingListener = new Player.Listener() {
      @Override
      public void onIsPlayingChanged(boolean newIsPlaying) {
        // Below API 26, params cannot be updated, so the change is ignored and isPlaying stays
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          isPlaying = newIsPlaying;
          setPictureInPictureParams(buildParams());
        }
      }
    };
    NativePlayer.getPlayerInstance().addListener(isPlayingListener);

    messageReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        NativePlayer player = NativePlayer.getPlayerInstance();
        // Only the three actions added to the filter below reach this switch. Any other action
        // falls through without effect.
        switch (intent.getAction()) {
          case ACTION_PIP_CLOSE:
            disablePictureInPictureMode();
            break;
          case ACTION_PIP_PLAY_PAUSE:
            player.togglePlay();
            break;
          case ACTION_PIP_SEEK:
            // A missing extra defaults to false, so it seeks forward.
            if (intent.getBooleanExtra("back", false)) {
              player.seekBack();
            } else {
              player.seekForward();
            }
            break;
        }
      }
    };
    IntentFilter filter = new IntentFilter();
    filter.addAction(ACTION_PIP_PLAY_PAUSE);
    filter.addAction(ACTION_PIP_SEEK);
    filter.addAction(ACTION_PIP_CLOSE);
    registerReceiver(messageReceiver, filter);
  }

  @Override
  protected void onDestroy() {
    // The listener is removed so the shared player stops calling back into this finished activity
    // and rebuilding its params.
    NativePlayer.getPlayerInstance().removeListener(isPlayingListener);
    unregisterReceiver(messageReceiver);
    PlayerViewHolder.getInstance(reactContext).disablePip();
    super.onDestroy();
  }
}
