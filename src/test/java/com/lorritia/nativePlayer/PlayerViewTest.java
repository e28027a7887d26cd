/*
 * Tests how one shared wrapper, holding both the video player view and the ad player view, moves
 * between the portrait and landscape mounts, and how the landscape screen's visibility follows
 * rotation and togglePlayerVisibility. A second test checks that toggleFullscreen asks the
 * activity for landscape once the orientation module has been initialised.
 */
package com.lorritia.nativePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyMap;
import com.lorritia.nativeAdPlayer.NativeAdPlayer;
import com.lorritia.orientation.OrientationModule;
import com.lorritia.testutil.ReactTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    private ReactTestApp app;

    @Before
    public void setUp() {
        app = ReactTestApp.start();
    }

    @Test
    public void sharedViewsMoveBetweenPortraitAndLandscape() {
        View portrait = app.mount("RCTVideoPlayerView", new JavaOnlyMap());
        View landscape = app.mount("RCTVideoPlayerLandscapeView", new JavaOnlyMap());
        View playerView = NativePlayer.getPlayerInstance().getVideoPlayerView();
        View wrapper = (View) playerView.getParent();
        // Video and ad views have the same parent, so moving the wrapper moves both together.
        assertSame(wrapper, NativeAdPlayer.getPlayerInstance().getAdPlayerView().getParent());
        assertSame(portrait, wrapper.getParent());
        // The landscape view's parent is the screen whose visibility is checked; it stays
        // INVISIBLE while the device is in portrait.
        View screen = (View) landscape.getParent();
        assertEquals(View.INVISIBLE, screen.getVisibility());

        app.rotate(true);
        assertSame(landscape, wrapper.getParent());
        assertEquals(View.VISIBLE, screen.getVisibility());

        PlayerModule player = app.module("RCTVideoPlayer");
        // togglePlayerVisibility(true) hides the landscape screen and false shows it again, each
        // taking effect after the main looper runs.
        player.togglePlayerVisibility(true);
        app.idle();
        assertEquals(View.INVISIBLE, screen.getVisibility());
        player.togglePlayerVisibility(false);
        app.idle();
        assertEquals(View.VISIBLE, screen.getVisibility());

        app.rotate(false);
        assertSame(portrait, wrapper.getParent());
        // Back in portrait, the wrapper returns to the portrait view and the landscape screen is
        // hidden again.
        assertEquals(View.INVISIBLE, screen.getVisibility());
    }

    @Test
    public void toggleFullscreenTurnsTheActivity() {
        app.mount("RCTVideoPlayerView", new JavaOnlyMap());
        ((OrientationModule) app.module("RCTOrientation")).initOrientation(new JavaOnlyMap());
        app.idle();
        ((PlayerModule) app.module("RCTVideoPlayer")).toggleFullscreen();
        app.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
    }
}
