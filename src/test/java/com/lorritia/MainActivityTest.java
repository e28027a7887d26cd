/*
 * Checks MainActivity's start-up in two stages under Robolectric. After create alone, the splash
 * dialog must already be showing with its image, the window background must have the given colour,
 * and the Cast shared instance must exist. After the rest of the lifecycle, React must expose
 * every named native module and view manager. Hiding the splash through its module must then close
 * the dialog.
 */
package com.lorritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.google.android.gms.cast.framework.CastContext;
import com.lorritia.testutil.ReactTestApp;

import org.devio.rn.splashscreen.SplashScreenModule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsUnderSplashAndRegistersEveryPackage() throws Exception {
        // Only onCreate runs here, so these checks prove that the splash, the background and the
        // Cast setup all happen in onCreate.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertNotNull(splash.findViewById(R.id.imageView));
        assertEquals(Color.parseColor("#1e012c"),
                ((ColorDrawable) controller.get().getWindow().getDecorView().getBackground()).getColor());
        // Reads the private static field by reflection; a non-null value shows that the Cast
        // context was created.
        Field castContext = CastContext.class.getDeclaredField("sharedInstance");
        castContext.setAccessible(true);
        assertNotNull(castContext.get(null));

        ReactTestApp app = new ReactTestApp(controller.start().postCreate(null).resume().visible());
        for (String module : new String[] {"RCTEpg", "RCTVideoPlayer", "RCTAdPlayer", "RCTHighlightsPlayer",
                "RCTOrientation", "SplashScreen", "RNNBridgeModule"}) {
            assertNotNull(module, app.module(module));
        }
        for (String view : new String[] {"RCTGuideView", "RCTVideoPlayerView", "RCTVideoPlayerLandscapeView",
                "RCTCastButtonView", "RCTHighlightsPlayerView", "RCTHighlightsPlayerLandscapeView",
                "RCTLimitOrientationView"}) {
            assertNotNull(view, app.viewManager(view));
        }

        ((SplashScreenModule) app.module("SplashScreen")).hide();
        // Idles the main looper so that any work queued by hide runs before the dialog is checked.
        app.idle();
        assertFalse(splash.isShowing());
    }
}
