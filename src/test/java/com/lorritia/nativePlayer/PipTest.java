/*
 * Robolectric tests for picture-in-picture. Turning PiP on through the player module starts a
 * PipActivity, the shared player wrapper moves into that activity's root view, and broadcast
 * PendingIntents for play/pause and seeking drive the player. Turning PiP off finishes that
 * activity, brings the host activity back, returns the wrapper to the portrait view and clears the
 * holder's pipView. A second test checks that both the permission answer and the launch follow the
 * picture-in-picture app-op. Each test starts a fresh ReactTestApp and gets the module registered
 * as "RCTVideoPlayer".
 */
package com.lorritia.nativePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.View;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.lorritia.nativePlayer.pip.PipActivity;
import com.lorritia.testutil.ReactTestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PipTest {
    /**
     * Prefix of the broadcast actions; action() appends a name such as "PLAY_PAUSE" or "SEEK".
     */
    private static final String ACTIONS = "com.lorritia.nativePlayer.pip.ACTION_PIP_";

    private ReactTestApp app;
    private PlayerModule player;

    @Before
    public void setUp() {
        app = ReactTestApp.start();
        player = app.module("RCTVideoPlayer");
    }

    @Test
    public void pipModeTakesThePlayerAndItsActionsReachIt() throws Exception {
        View portrait = app.mount("RCTVideoPlayerView", new JavaOnlyMap());
        // The player view's parent is the shared wrapper, so the test tracks which container holds
        // the wrapper rather than the player view itself.
        View wrapper = (View) NativePlayer.getPlayerInstance().getVideoPlayerView().getParent();
        // Loads the bundled clip without autoplay, so the first PLAY_PAUSE action below is what
        // starts playback.
        PlayerModuleTest.load(app, player, PlayerModuleTest.CLIP, false);

        player.setPipMode(true);
        ActivityController<?> pip = app.launchStartedActivity();
        PipActivity pipActivity = (PipActivity) pip.get();
        pip.pause(); // in picture-in-picture the activity is paused
        // Calls the callback directly so the activity reacts as if the system had entered
        // picture-in-picture.
        pipActivity.onPictureInPictureModeChanged(true, new Configuration());
        assertSame(pipActivity.rootView, wrapper.getParent());
        assertTrue(((ReadableMap) app.events("onExoPipChanged").get(0)).getBoolean("enabled"));

        // Request codes tell the pending intents apart; as used here, 1 is play, 0 is pause, 3
        // seeks back and 2 seeks forward.
        action("PLAY_PAUSE", 1).send();
        app.idleFor(100);
        assertTrue(NativePlayer.getPlayerInstance().isPlaying());
        // FLAG_NO_CREATE makes action() return null unless the app has already registered that
        // intent, so a non-null result shows the pause action now exists.
        assertNotNull(action("PLAY_PAUSE", 0)); // pause is offered once playing
        action("SEEK", 3).send(); // seek back
        action("SEEK", 2).send(); // seek forward
        app.idleFor(100);
        // Each seek gives one position discontinuity, so the two seeks give exactly two events.
        assertEquals(2, app.events("onExoPositionDiscontinuity").size());

        player.setPipMode(false);
        app.idle();
        assertTrue(pipActivity.isFinishing());
        assertSame(app.controller, app.launchStartedActivity()); // the app comes back to the front
        // The wrapper's parent is checked only after the PiP activity has been stopped and
        // destroyed.
        pip.stop().destroy();
        assertSame(portrait, wrapper.getParent());
        List<Object> pipChanges = app.events("onExoPipChanged");
        assertFalse(((ReadableMap) pipChanges.get(pipChanges.size() - 1)).getBoolean("enabled"));
        assertNull(PlayerViewHolder.getInstance(app.context).pipView);
    }

    @Test
    public void pipPermissionFollowsTheAppOp() {
        assertEquals("resolve Permission enabled", askPermission());
        AppOpsManager appOps = (AppOpsManager) app.context.getSystemService(Context.APP_OPS_SERVICE);
        // Setting the picture-in-picture app-op to MODE_ERRORED for this uid and package turns the
        // next answer into a rejection and keeps setPipMode(true) from starting an activity.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), app.context.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        assertEquals("reject NOT_ALLOWED", askPermission());
        player.setPipMode(true);
        assertNull(app.launchStartedActivity());
    }

    /**
     * FLAG_NO_CREATE only looks up a broadcast PendingIntent that matches the action and request
     * code, returning null when none exists, so this never creates one.
     */
    private PendingIntent action(String name, int requestCode) {
        return PendingIntent.getBroadcast(app.context, requestCode, new Intent(ACTIONS + name),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Hands hasPipPermission a dynamic proxy Promise that records each call as its method name
     * plus first argument, e.g. "resolve Permission enabled" or "reject NOT_ALLOWED";
     * answer.get(0) throws if the module has not answered by the time the call returns.
     */
    private String askPermission() {
        List<String> answer = new ArrayList<>();
        player.hasPipPermission((Promise) Proxy.newProxyInstance(Promise.class.getClassLoader(),
                new Class<?>[] {Promise.class}, (proxy, method, args) -> answer.add(method.getName() + " " + args[0])));
        return answer.get(0);
    }
}
