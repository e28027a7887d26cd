/*
 * Exercises the highlights player through the RCTHighlightsPlayer module and the portrait and
 * landscape view managers. It reads the shared player's ExoPlayer by reflection to see what each
 * call did. Playlists are built from copies of one test clip in a temporary folder. The playback
 * tests check the events sent to JS and the ExoPlayer state after each call, including wrap-around
 * at both ends and that later calls win over earlier ones. The view tests check which view holds
 * the video and whose parent is visible in each orientation.
 */
package com.lorritia.higlightsPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.exoplayer2.ExoPlayer;
import com.lorritia.testutil.ReactTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighlightsPlayerTest {
    @Rule public TemporaryFolder temp = new TemporaryFolder();
    private ReactTestApp app;

    @Before
    public void startApp() throws Exception {
        app = ReactTestApp.start();
    }

    @After
    public void releasePlayer() throws Exception {
        // The ExoPlayer belongs to the instance from getPlayerInstance(), which every test
        // reaches, so it is released after each one.
        exoPlayer().release();
    }

    @Test
    public void playsAndStepsThroughThePlaylist() throws Exception {
        HighlightsPlayerModule module = app.module("RCTHighlightsPlayer");
        module.load(JavaOnlyArray.of(clip("a.mp4"), clip("b.mp4"), clip("c.mp4")));
        module.play();
        assertTrue(app.awaitEvent("onExoHighlightsVideoDurationChanged", 10000));
        int duration = last("onExoHighlightsVideoDurationChanged").getInt("duration");
        assertTrue(String.valueOf(duration), duration > 2000 && duration < 3000);
        assertFalse(last("onExoHighlightsPaused").getBoolean("paused"));
        ExoPlayer exo = exoPlayer();
        assertEquals(3, exo.getMediaItemCount());
        assertTrue(exo.getPlayWhenReady());

        module.next();
        app.idle();
        // A call from JS counts as a manual change, so automaticVideoChange is false.
        assertEquals(1, last("onExoHighlightsVideoChanged").getInt("index"));
        assertFalse(last("onExoHighlightsVideoChanged").getBoolean("automaticVideoChange"));
        module.playAtIndex(2);
        app.idle();
        assertEquals(2, last("onExoHighlightsVideoChanged").getInt("index"));
        assertEquals(2, exo.getCurrentMediaItemIndex());
        // next on the last clip, index 2, wraps to 0, and previous from 0 wraps back to 2.
        module.next();
        app.idle();
        assertEquals(0, last("onExoHighlightsVideoChanged").getInt("index"));
        module.previous();
        app.idle();
        assertEquals(2, last("onExoHighlightsVideoChanged").getInt("index"));

        module.mute(true);
        app.idle();
        assertTrue(last("onExoHighlightsMuted").getBoolean("muted"));
        // Muting sets the ExoPlayer volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, exo.getVolume(), 0f);
        module.mute(false);
        app.idle();
        assertFalse(last("onExoHighlightsMuted").getBoolean("muted"));
        assertEquals(1f, exo.getVolume(), 0f);

        module.pause();
        app.idle();
        assertTrue(last("onExoHighlightsPaused").getBoolean("paused"));
        assertFalse(exo.getPlayWhenReady());
        module.resume();
        app.idle();
        assertFalse(last("onExoHighlightsPaused").getBoolean("paused"));
        assertTrue(exo.getPlayWhenReady());

        module.destroy();
        app.idle();
        // destroy empties the playlist.
        assertEquals(0, exo.getMediaItemCount());
    }

    @Test
    public void loadWhileMutedAndAJumpWhilePausedKeepWhatJsAsked() throws Exception {
        HighlightsPlayerModule module = app.module("RCTHighlightsPlayer");
        module.mute(true);
        module.load(JavaOnlyArray.of(clip("a.mp4"), clip("b.mp4")));
        // Mute is requested before the load and undone after it, so the volume must follow the
        // last call and be 1.
        module.mute(false);
        app.idle();
        ExoPlayer exo = exoPlayer();
        assertEquals(1f, exo.getVolume(), 0f);

        module.pause();
        // A jump to another clip starts playback even right after pause, and the paused event
        // reports false.
        module.playAtIndex(1);
        app.idle();
        assertFalse(last("onExoHighlightsPaused").getBoolean("paused"));
        // An activity pause and resume must not stop the playback that the jump started.
        app.controller.pause().resume();
        app.idle();
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void aLoneLandscapeViewLetsTheVideoGoOnRotation() {
        // Only a landscape view is mounted: it takes the video on rotation to landscape and gives
        // it up on return, since no portrait view is there to take it.
        View landscape = app.mount("RCTHighlightsPlayerLandscapeView", JavaOnlyMap.of("isVisible", true));
        View video = NativeHighlightsPlayer.getPlayerInstance().getVideoPlayerView();
        app.rotate(true);
        assertSame(landscape, video.getParent());
        app.rotate(false);
        assertEquals(null, video.getParent());
        // The landscape view's parent is hidden again in portrait.
        assertEquals(View.GONE, ((View) landscape.getParent()).getVisibility());
    }

    @Test
    public void visibleViewsHoldTheVideoInTheirOrientation() {
        // With both views visible, the view for the current orientation holds the video, and only
        // its parent is shown.
        View portrait = app.mount("RCTHighlightsPlayerView", JavaOnlyMap.of("isVisible", true));
        View landscape = app.mount("RCTHighlightsPlayerLandscapeView", JavaOnlyMap.of("isVisible", true));
        View video = NativeHighlightsPlayer.getPlayerInstance().getVideoPlayerView();
        assertNotNull(video);
        assertSame(portrait, video.getParent());
        assertEquals(View.VISIBLE, ((View) portrait.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) landscape.getParent()).getVisibility());

        app.rotate(true);
        assertSame(landscape, video.getParent());
        assertEquals(View.VISIBLE, ((View) landscape.getParent()).getVisibility());
        assertEquals(View.GONE, ((View) portrait.getParent()).getVisibility());

        app.rotate(false);
        assertSame(portrait, video.getParent());
        assertEquals(View.GONE, ((View) landscape.getParent()).getVisibility());
    }

    /**
     * Copies the clip resource to a file in the temporary folder and returns its file URI, so each
     * name becomes a distinct playlist entry.
     */
    private String clip(String name) throws Exception {
        File file = new File(temp.getRoot(), name);
        try (InputStream in = getClass().getResourceAsStream("/media/clip.mp4")) {
            Files.copy(in, file.toPath());
        }
        return file.toURI().toString();
    }

    private ReadableMap last(String event) {
        List<Object> events = app.events(event);
        // Fails with the event name if nothing was sent.
        assertFalse(event, events.isEmpty());
        return (ReadableMap) events.get(events.size() - 1);
    }

    private ExoPlayer exoPlayer() throws Exception {
        // Reads the private exoPlayer field of the shared instance.
        Field field = NativeHighlightsPlayer.class.getDeclaredField("exoPlayer");
        field.setAccessible(true);
        return (ExoPlayer) field.get(NativeHighlightsPlayer.getPlayerInstance());
    }

}
