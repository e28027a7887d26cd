/*
 * Cast tests that serve the clip from a local mock HTTP server and switch the host cast state
 * through CastContext.setHostCastState. They check that a device connecting during local playback
 * makes the module ask JavaScript for a reload and that answering it sends the source to the
 * remote media client, that cast tracks are chosen by language rather than by id, and that the
 * cast button opens the route chooser. Each test gets a fresh server and app, and tearDown puts
 * the cast state back to no devices.
 */
package com.lorritia.nativePlayer.cast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.mediarouter.app.MediaRouteChooserDialog;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.lorritia.nativePlayer.PlayerModule;
import com.lorritia.testutil.ReactTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class CastTest {
  /**
   * A new server for every test, started in setUp and shut down in tearDown.
   */
  private MockWebServer server;
  private ReactTestApp app;

  @Before
  public void setUp() throws Exception {
    server = new MockWebServer();
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    app = ReactTestApp.start();
  }

  @After
  public void tearDown() throws Exception {
    // The cast state is set through a static call, so it is reset here to keep it from carrying
    // into the next test.
    CastContext.setHostCastState(CastState.NO_DEVICES_AVAILABLE);
    server.shutdown();
  }

  @Test
  public void deviceConnectingDuringPlaybackMovesTheReloadToTheCastPlayer() throws Exception {
    Buffer clip = new Buffer().readFrom(getClass().getResourceAsStream("/media/clip.mp4"));
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        // clone() gives each response its own copy; reading an okio Buffer consumes it, so without
        // the copy a second request would get an empty body.
        return new MockResponse().setBody(clip.clone());
      }
    });
    String src = server.url("/clip.mp4").toString();
    JavaOnlyMap source = JavaOnlyMap.of("src", src, "format", "MP4", "drm", "NONE", "position", 0.0);
    PlayerModule player = app.module("RCTVideoPlayer");
    player.initPlayer(null);
    player.load(source, JavaOnlyMap.of("autoplay", true));
    assertTrue(app.awaitEvent("onExoLoaded", 10000));

    // NOT_CONNECTED means a device can be reached but no session exists: the event reports
    // available but not casting, and no reload is asked for.
    CastContext.setHostCastState(CastState.NOT_CONNECTED);
    app.idle();
    ReadableMap available = (ReadableMap) app.events("onExoStreamCastChanged").get(0);
    assertTrue(available.getBoolean("available"));
    assertFalse(available.getBoolean("casting"));
    assertTrue(app.events("onExoRequestReload").isEmpty());

    // Once connected during playback, the module sends a casting change and a reload request that
    // carries the autoplay flag.
    CastContext.setHostCastState(CastState.CONNECTED);
    app.idle();
    List<Object> changes = app.events("onExoStreamCastChanged");
    assertTrue(((ReadableMap) changes.get(changes.size() - 1)).getBoolean("casting"));
    ReadableMap reload = (ReadableMap) app.events("onExoRequestReload").get(0);
    assertTrue(reload.getBoolean("autoplay"));

    // Answers the reload as JavaScript would, with the same source; this second load goes to the
    // cast session, whose content id then equals the source URL.
    player.load(source, JavaOnlyMap.of("autoplay", reload.getBoolean("autoplay")));
    app.idleFor(100);
    // Two onExoLoaded events: the first from local playback, the second from the cast load.
    assertEquals(2, app.events("onExoLoaded").size());
    assertEquals(src, CastContext.getSharedInstance(app.activity).getSessionManager().getCurrentCastSession()
        .getRemoteMediaClient().getMediaInfo().getContentId());
    List<Object> playing = app.events("onExoIsPlayingChanged");
    assertTrue(((ReadableMap) playing.get(playing.size() - 1)).getBoolean("isPlaying"));
  }

  @Test
  public void castTracksAreChosenByLanguageWhateverTheirIds() {
    CastContext.setHostCastState(CastState.CONNECTED);
    CastContext cast = CastContext.getSharedInstance(app.activity);
    RemoteMediaClient client = cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    // Ids 0, 1 and 2 are English audio, German audio and English subtitles; asking for "en" audio
    // and enabled "en" subtitles must pick ids {0, 2} by matching languages.
    client.load(new MediaInfo("clip", List.of(
        new MediaTrack(0, MediaTrack.TYPE_AUDIO, MediaTrack.SUBTYPE_UNKNOWN, "English", "en"),
        new MediaTrack(1, MediaTrack.TYPE_AUDIO, MediaTrack.SUBTYPE_UNKNOWN, "Deutsch", "de"),
        new MediaTrack(2, MediaTrack.TYPE_TEXT, MediaTrack.SUBTYPE_SUBTITLES, "English", "en"))));
    // Built directly on the shared CastContext, without going through the player module.
    CastPlayerTracksManager tracks = new CastPlayerTracksManager(cast);

    tracks.setAudio(new String[] {"en"});
    tracks.setSubtitle(new String[] {"en"}, true);

    assertArrayEquals(new long[] {0, 2}, client.getActiveTrackIds());
  }

  @Test
  public void castButtonOpensTheRouteChooser() {
    PlayerModule player = app.module("RCTVideoPlayer");
    player.initPlayer(null);
    app.mount("RCTCastButtonView", new JavaOnlyMap());
    player.showCastDialog();
    app.idle();
    // The cast dialog is checked through the latest dialog shown.
    assertTrue(ShadowDialog.getLatestDialog() instanceof MediaRouteChooserDialog);
  }
}
