/*
 * Robolectric tests that drive the video player module the way JavaScript does, initPlayer and
 * then load with a source map and options, and check both the events sent back to JavaScript and
 * the state of the underlying ExoPlayer, which exo() reads by reflection. They cover loading over
 * HTTP with an audio language preference, subtitles, mute and stop, seeks clamped to the clip,
 * toggling while buffering, recovery from falling behind the live window, reload requests after
 * the host is paused, and errors for an unplayable file. The static load helper and CLIP are also
 * used by PipTest.
 */
package com.lorritia.nativePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.lorritia.testutil.ReactTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PlayerModuleTest {
    /**
     * The bundled clip on the test classpath as a URL string; tests either play it directly or
     * serve its bytes over HTTP.
     */
    static final String CLIP = PlayerModuleTest.class.getResource("/media/clip.mp4").toString();

    private ReactTestApp app;
    private PlayerModule player;

    @Before
    public void setUp() {
        // Called before start(), so whatever it registers is in place when the app is created.
        ReactTestApp.addAudioDecoder();
        app = ReactTestApp.start();
        player = app.module("RCTVideoPlayer");
    }

    /** initPlayer then load, as JavaScript does; returns the onExoLoaded payload. */
    static ReadableMap load(ReactTestApp app, PlayerModule player, String src, boolean autoplay) {
        // Counts earlier onExoLoaded events so that the event this load produces is the one at
        // index before, even after earlier loads.
        int before = app.events("onExoLoaded").size();
        player.initPlayer(null);
        player.load(JavaOnlyMap.of("src", src, "format", "MP4", "drm", "NONE", "position", 0.0),
                JavaOnlyMap.of("autoplay", autoplay));
        // Polls in 16 ms idle steps for up to 10 s; if no event arrives, get(before) throws and
        // the test fails there.
        long end = System.currentTimeMillis() + 10000;
        while (app.events("onExoLoaded").size() == before && System.currentTimeMillis() < end) app.idleFor(16);
        return (ReadableMap) app.events("onExoLoaded").get(before);
    }

    @Test
    public void loadsAndPlaysAClipServedOverHttp() throws Exception {
        List<Tracks> tracks = new ArrayList<>();
        // Attached before loading, so every track change is recorded and the last entry holds the
        // final selection.
        NativePlayer.getPlayerInstance().addListener(new Player.Listener() {
            @Override
            public void onTracksChanged(Tracks t) {
                tracks.add(t);
            }
        });
        // The bytes are read once; the dispatcher answers every request, whatever its path, with
        // the whole file.
        byte[] clip = Files.readAllBytes(new File(new java.net.URI(CLIP)).toPath());
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return new MockResponse().setBody(new Buffer().write(clip));
                }
            });
            // Port 0 lets the system choose a free port; server.url then builds the full address.
            server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            // Asks for "deu" audio before loading; the clip has English and German tracks, and the
            // loop at the end checks that the German one was selected, reported by its two-letter
            // code "de".
            player.setAudio(JavaOnlyArray.of("deu"), JavaOnlyArray.of());
            ReadableMap loaded = load(app, player, server.url("/clip.mp4").toString(), true);

            ReadableMap init = (ReadableMap) app.events("onExoInitialised").get(0);
            assertFalse(init.getMap("streamCastStatus").getBoolean("casting"));
            assertEquals(1, app.events("onExoLoad").size());
            // The clip lasts about 2500 ms; 50 ms of tolerance is allowed.
            assertEquals(2500, loaded.getDouble("duration"), 50);
            ReadableArray audio = loaded.getArray("audioTracks");
            assertEquals(2, audio.size());
            assertEquals("en", audio.getMap(0).getString("lang"));
            assertEquals("de", audio.getMap(1).getString("lang"));
            // Waits up to 5 s for a first progress event from the autoplayed clip.
            assertTrue(app.awaitEvent("onExoProgress", 5000));
            assertTrue(((ReadableMap) app.events("onExoIsPlayingChanged").get(0)).getBoolean("isPlaying"));
            String selected = null;
            // Scans the newest Tracks snapshot for the selected audio group and takes the language
            // of its first format.
            for (Tracks.Group group : tracks.get(tracks.size() - 1).getGroups()) {
                if (group.getType() == C.TRACK_TYPE_AUDIO && group.isSelected()) {
                    selected = group.getMediaTrackGroup().getFormat(0).language;
                }
            }
            assertEquals("de", selected);
        }
    }

    @Test
    public void subtitlesMuteAndStopReachTheExoPlayer() throws Exception {
        load(app, player, CLIP, true);
        ExoPlayer exo = exo();
        player.setSubtitle(true, JavaOnlyArray.of("eng"));
        app.idle();
        // setSubtitle(true, ["eng"]) gives one preferred text language and leaves text tracks
        // enabled; setSubtitle(false, ...) below clears the preference and disables text tracks.
        assertEquals(1, exo.getTrackSelectionParameters().preferredTextLanguages.size());
        assertFalse(exo.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        player.setSubtitle(false, JavaOnlyArray.of("eng"));
        player.setMuted(true);
        app.idle();
        assertTrue(exo.getTrackSelectionParameters().preferredTextLanguages.isEmpty());
        assertTrue(exo.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_TEXT));
        // Muting sets the ExoPlayer volume to exactly 0.
        assertEquals(0f, exo.getVolume(), 0f);
        player.stop();
        app.idle();
        // After stop the ExoPlayer is idle and holds no media items.
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        assertEquals(0, exo.getMediaItemCount());
    }

    @Test
    public void seekStaysWithinTheClip() {
        // Seeks past either end are clamped: 60000 ms on a clip of about 2500 ms lands at the
        // duration, and -500 ms lands at 0, each within 5 ms.
        double duration = load(app, player, CLIP, false).getDouble("duration");
        assertEquals(duration, positionAfterSeek(60000.0), 5);
        assertEquals(0, positionAfterSeek(-500.0), 5);
    }

    @Test
    public void toggleWhileWaitingForDataPauses() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            // The single queued response holds back its headers for 2 s, so the player is still
            // waiting for data: playWhenReady is true while isPlaying is false.
            server.enqueue(new MockResponse().setHeadersDelay(2, TimeUnit.SECONDS));
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            player.initPlayer(null);
            player.load(JavaOnlyMap.of("src", server.url("/clip.mp4").toString(), "format", "MP4", "drm", "NONE",
                    "position", 0.0), JavaOnlyMap.of("autoplay", true));
            app.idleFor(100);
            assertTrue(exo().getPlayWhenReady());
            assertFalse(exo().isPlaying());

            // The test expects togglePlay to clear playWhenReady here even though isPlaying is
            // already false.
            NativePlayer.getPlayerInstance().togglePlay();

            assertFalse(exo().getPlayWhenReady());
        }
    }

    @Test
    public void fallingBehindTheLiveWindowStartsAgainAtTheDefaultPosition() throws Exception {
        load(app, player, CLIP, false);
        // Seeks to 1500 ms first so that a return to position 0 can be seen.
        player.seek(1500.0);
        app.idle();

        // Calls the player's listener directly with a behind-live-window error; the test expects
        // playback to restart at the default position, 0 for this clip, and no onExoPlayerError to
        // reach JavaScript.
        NativePlayer.getPlayerInstance().onPlayerError(ExoPlaybackException.createForSource(
                new BehindLiveWindowException(), PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW));
        app.idle();

        assertEquals(0, exo().getCurrentPosition(), 50);
        assertTrue(app.events("onExoPlayerError").isEmpty());
    }

    @Test
    public void hostPauseAndResumeAskForAReloadOnlyAfterALongBackground() throws Exception {
        app.mount("RCTVideoPlayerView", new JavaOnlyMap());
        load(app, player, CLIP, true);
        // A 100 ms pause stops playback and resume restarts it without any reload request.
        app.controller.pause();
        app.idleFor(100);
        assertFalse(lastIsPlaying());
        app.controller.resume();
        app.idleFor(100);
        assertTrue(lastIsPlaying());
        assertTrue(app.events("onExoRequestReload").isEmpty());

        app.controller.pause();
        Thread.sleep(3100); // the player measures its time in the background on the wall clock
        app.controller.resume();
        app.idle();
        // After the long pause, the reload request asks for both autoplay and resume.
        ReadableMap reload = (ReadableMap) app.events("onExoRequestReload").get(0);
        assertTrue(reload.getBoolean("autoplay"));
        assertTrue(reload.getBoolean("resume"));
    }

    @Test
    public void reportsAnUnplayableSource() throws Exception {
        // A temp file holding plain text gives a source that cannot be parsed, so the player
        // reports an ExoPlaybackException and never sends onExoLoaded.
        File junk = File.createTempFile("junk", ".mp4");
        junk.deleteOnExit();
        Files.write(junk.toPath(), "not a video".getBytes());
        player.initPlayer(null);
        player.load(JavaOnlyMap.of("src", junk.toURI().toString(), "format", "MP4", "drm", "NONE", "position", 0.0),
                JavaOnlyMap.of("autoplay", true));
        assertTrue(app.awaitEvent("onExoPlayerError", 10000));
        assertTrue(app.events("onExoLoaded").isEmpty());
        assertTrue(((ReadableMap) app.events("onExoPlayerError").get(0)).getString("exception").contains("ExoPlaybackException"));
    }

    /**
     * Reads the private exoPlayer field of the NativePlayer instance by reflection so assertions
     * can check the ExoPlayer state directly.
     */
    private static ExoPlayer exo() throws ReflectiveOperationException {
        java.lang.reflect.Field field = NativePlayer.class.getDeclaredField("exoPlayer");
        field.setAccessible(true);
        return (ExoPlayer) field.get(NativePlayer.getPlayerInstance());
    }

    /**
     * The newest isPlaying value sent to JavaScript; throws if none was sent yet.
     */
    private boolean lastIsPlaying() {
        List<Object> playing = app.events("onExoIsPlayingChanged");
        return ((ReadableMap) playing.get(playing.size() - 1)).getBoolean("isPlaying");
    }

    /** The position reported as the seek is made. */
    private double positionAfterSeek(double position) {
        // Same counting as load: the first progress event after the seek sits at index before, and
        // get throws if the seek sent none.
        int before = app.events("onExoProgress").size();
        player.seek(position);
        app.idle();
        return ((ReadableMap) app.events("onExoProgress").get(before)).getDouble("position");
    }
}
