/*
 * Tests for the orientation module and its helpers. Initialising reports the current orientation;
 * toggle, force, lock and unlock set the activity's requested orientation, and only a lock is
 * applied again after the activity pauses and resumes. Rotations are reported as named
 * orientations, with a phone at 180 degrees and a landscape tablet turned to 270 both reading as
 * PORTRAIT_DOWN. The limit view is shown only in the orientations it lists, and a new list applies
 * at once.
 */
package com.lorritia.orientation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.lorritia.testutil.ReactTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationTest {
    private ReactTestApp app;

    @Before
    public void startApp() throws Exception {
        app = ReactTestApp.start();
    }

    @Test
    public void moduleSetsAndReportsTheOrientation() {
        OrientationModule module = app.module("RCTOrientation");
        // Initialising sends onInitialised with the current orientation, read by last() once the
        // looper has run.
        module.initOrientation(new JavaOnlyMap());
        app.idle();
        assertEquals("PORTRAIT", last("onInitialised").getString("orientation"));

        // Toggling from portrait requests plain landscape.
        module.toggleOrientation();
        app.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, requested());
        // "LANDSCAPE_RIGHT" maps to SCREEN_ORIENTATION_REVERSE_LANDSCAPE.
        module.forceOrientation("LANDSCAPE_RIGHT");
        app.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, requested());

        // A lock is applied again when the activity comes back; an unlock is not.
        module.lockOrientation("PORTRAIT");
        app.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, requested());
        // The requested orientation is cleared by hand, so PORTRAIT after pause and resume can
        // only come from the module applying its lock again.
        app.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        app.controller.pause().resume();
        app.idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, requested());
        module.unlockOrientation();
        app.idle();
        // After unlocking, the same pause and resume would leave the orientation UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, requested());

        // On this default phone display, rotating to landscape is reported as LANDSCAPE_LEFT.
        app.rotate(true);
        assertEquals("LANDSCAPE_LEFT", last("onOrientationChange").getString("orientation"));
        app.rotate(false);
        assertEquals("PORTRAIT", last("onOrientationChange").getString("orientation"));
    }

    @Test
    public void aPhoneTurnedUpsideDownIsPortraitDown() {
        // The rotation is set before initialising, so the first report already sees the
        // upside-down display.
        shadowOf(app.activity.getDisplay()).setRotation(Surface.ROTATION_180);
        OrientationModule module = app.module("RCTOrientation");
        module.initOrientation(new JavaOnlyMap());
        app.idle();
        assertEquals("PORTRAIT_DOWN", last("onInitialised").getString("orientation"));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void aLandscapeTabletTurnedTheOtherWayIsPortraitDown() {
        shadowOf(app.activity.getDisplay()).setRotation(Surface.ROTATION_0);  // the tablet's natural position
        // The helper is made while the display is at rotation 0 and is then turned to 270, which
        // on a device whose natural position is landscape reads as PORTRAIT_DOWN.
        OrientationHelper helper = new OrientationHelper(app.context, null, "test");
        shadowOf(app.activity.getDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(Orientation.PORTRAIT_DOWN, helper.getCurrentOrientation());
        // Destroyed at the end since this test made the helper itself rather than through the
        // module.
        helper.destroy();
    }

    @Test
    public void limitViewShowsOnlyInItsOrientations() {
        View landscapeOnly = app.mount("RCTLimitOrientationView",
                JavaOnlyMap.of("orientations", JavaOnlyArray.of("LANDSCAPE_LEFT", "LANDSCAPE_RIGHT")));
        // An empty list shows the view in every orientation.
        View anywhere = app.mount("RCTLimitOrientationView", JavaOnlyMap.of("orientations", new JavaOnlyArray()));
        assertEquals(View.GONE, landscapeOnly.getVisibility());
        assertEquals(View.VISIBLE, anywhere.getVisibility());

        app.rotate(true);
        assertEquals(View.VISIBLE, landscapeOnly.getVisibility());
        assertEquals(View.VISIBLE, anywhere.getVisibility());

        // A new list takes effect at once, without waiting for a rotation.
        app.setProps(anywhere, JavaOnlyMap.of("orientations", JavaOnlyArray.of("PORTRAIT")));
        assertEquals(View.GONE, anywhere.getVisibility());
    }

    private int requested() {
        return app.activity.getRequestedOrientation();
    }

    /**
     * The newest event of the given name; fails with the event name as the message if none was
     * sent.
     */
    private ReadableMap last(String event) {
        List<Object> events = app.events(event);
        assertFalse(event, events.isEmpty());
        return (ReadableMap) events.get(events.size() - 1);
    }
}
