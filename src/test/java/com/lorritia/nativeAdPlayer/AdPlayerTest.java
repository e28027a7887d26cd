/*
 * Plays VAST ads through the RCTAdPlayer module against a local MockWebServer, and also drives
 * ExoVideoAdPlayer directly. The server returns one test clip at /clip.mp4 and a generated VAST
 * document for paths under /vast, with as many ads as the digit after /vast. Every other path gets
 * a 404. The module tests check the order and payloads of the events sent to JS for a single ad, a
 * two-ad pod and a missing tag. The last test records VideoAdPlayer callbacks through a proxy to
 * see which end events fire.
 */
package com.lorritia.nativeAdPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReadableMap;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.lorritia.testutil.ReactTestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class AdPlayerTest {
  private MockWebServer server;
  private ReactTestApp app;
  private AdPlayerModule adPlayer;

  @Before
  public void setUp() throws Exception {
    Buffer clip = new Buffer().readFrom(getClass().getResourceAsStream("/media/clip.mp4"));
    server = new MockWebServer();
    server.setDispatcher(new Dispatcher() {
      @Override
      public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        if (path.equals("/clip.mp4")) {
          // Each response gets its own copy, because an okio Buffer is emptied as it is read and
          // the clip is served more than once.
          return new MockResponse().setBody(clip.clone());
        }
        if (path.startsWith("/vast")) {
          // The sixth character is the ad count, e.g. /vast2.xml gives 2.
          return new MockResponse().setBody(vast(Integer.parseInt(path.substring(5, 6))));
        }
        return new MockResponse().setResponseCode(404);
      }
    });
    // Port 0 takes any free port on the loopback address.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    app = ReactTestApp.start();
    adPlayer = app.module("RCTAdPlayer");
    adPlayer.initPlayer(null);
    app.idle();
  }

  @After
  public void tearDown() throws Exception {
    server.shutdown();
  }

  @Test
  public void adTagPlaysItsAdToTheEnd() {
    load("/vast1.xml");
    assertTrue(app.awaitEvent("onImaStarted", 10000));
    adPlayer.pause();
    // Once the ad is paused, the count of progress events must stay the same over the next 500 ms.
    app.idleFor(300);
    int progressWhilePaused = app.events("onImaProgress").size();
    app.idleFor(500);
    assertEquals(progressWhilePaused, app.events("onImaProgress").size());
    adPlayer.play();
    assertTrue(app.awaitEvent("onImaCompleted", 15000));

    // Only these events are kept from the JS calls, in the order they were sent.
    assertEquals(List.of("onImaLoad", "onImaLoaded", "onImaStarted", "onImaPaused", "onImaResumed", "onImaCompleted"),
        imaEvents("onImaLoad", "onImaLoaded", "onImaStarted", "onImaPaused", "onImaResumed", "onImaCompleted"));
    // 2500 ms matches the VAST Duration 00:00:02.500.
    assertEquals(2500.0, map(app.events("onImaStarted").get(0)).getDouble("duration"), 0);
    assertTrue(map(last("onImaProgress")).getDouble("position") >= 2000);
    assertEquals(List.of(1, 2, 3), quartiles());
    assertTrue(map(last("onImaCompleted")).getBoolean("isFinalAd"));
  }

  @Test
  public void podReportsEachAdAndOnlyTheLastAsFinal() {
    load("/vast2.xml");
    // Polls in 100 ms steps for up to 20 s until both ads have completed.
    long end = System.currentTimeMillis() + 20000;
    while (app.events("onImaCompleted").size() < 2 && System.currentTimeMillis() < end) app.idleFor(100);

    List<Double> indexes = new ArrayList<>();
    for (Object progress : app.events("onImaPlaylistProgress")) {
      assertEquals(2.0, map(progress).getDouble("count"), 0);
      indexes.add(map(progress).getDouble("index"));
    }
    assertEquals(List.of(1.0, 2.0), indexes);
    // 5000 ms is two ads of 2500 ms each, so the first start reports the pod's total length.
    assertEquals(5000.0, map(app.events("onImaStarted").get(0)).getDouble("duration"), 0);
    List<Object> completed = app.events("onImaCompleted");
    assertEquals(2, completed.size());
    assertEquals(false, map(completed.get(0)).getBoolean("isFinalAd"));
    assertEquals(true, map(completed.get(1)).getBoolean("isFinalAd"));
  }

  @Test
  public void unreadableTagReportsAnErrorAndPlaysNothing() {
    // This path gets a 404 from the server.
    load("/missing.xml");
    assertTrue(app.awaitEvent("onImaPlayerError", 10000));
    // Waits a further 500 ms, so a late load or start event would still show up.
    app.idleFor(500);

    assertEquals(301, map(last("onImaPlayerError")).getInt("vastErrorCode"));
    assertTrue(app.events("onImaLoaded").isEmpty());
    assertTrue(app.events("onImaStarted").isEmpty());
  }

  @Test
  public void adPlayerReportsOnlyTheAdsOwnEnd() {
    ExoVideoAdPlayer player = new ExoVideoAdPlayer(app.activity);
    List<String> calls = new ArrayList<>();
    // A dynamic proxy records the name of every callback method that is called.
    player.addCallback((VideoAdPlayer.VideoAdPlayerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {VideoAdPlayer.VideoAdPlayerCallback.class}, (proxy, method, args) -> {
          calls.add(method.getName());
          return null;
        }));
    AdMediaInfo ad = new AdMediaInfo(server.url("/clip.mp4").toString());

    player.loadAd(ad, null);
    player.playAd(ad);
    awaitCall(calls, "onPlay");
    // Stopping mid-play must end silently, with neither onEnded nor onPause.
    player.stopAd(ad);
    app.idle();
    assertFalse(calls.contains("onEnded"));
    assertFalse(calls.contains("onPause"));

    player.loadAd(ad, null);
    player.playAd(ad);
    awaitCall(calls, "onEnded");
    // Playing to the end reports onEnded only, never onContentComplete.
    assertFalse(calls.contains("onContentComplete"));
    player.onDestroy();
  }

  private void awaitCall(List<String> calls, String name) {
    // Idles in 16 ms steps for up to 10 s.
    long end = System.currentTimeMillis() + 10000;
    while (!calls.contains(name) && System.currentTimeMillis() < end) app.idleFor(16);
    assertTrue(name, calls.contains(name));
  }

  private void load(String path) {
    adPlayer.load(JavaOnlyMap.of("src", server.url(path).toString(), "format", "VAST"), null);
    app.idle();
  }

  /**
   * Each Ad is an inline linear creative of 2.5 s whose media file is the server's /clip.mp4.
   */
  private String vast(int ads) {
    StringBuilder xml = new StringBuilder("<VAST version=\"3.0\">");
    for (int i = 1; i <= ads; i++) {
      xml.append("<Ad id=\"").append(i).append("\"><InLine><Creatives><Creative><Linear>")
          .append("<Duration>00:00:02.500</Duration><MediaFiles><MediaFile type=\"video/mp4\">")
          .append(server.url("/clip.mp4")).append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad>");
    }
    return xml.append("</VAST>").toString();
  }

  /**
   * Keeps the given event names in the order JS received them, including repeats.
   */
  private List<String> imaEvents(String... names) {
    List<String> kept = List.of(names);
    List<String> seen = new ArrayList<>();
    app.jsCalls().forEach(call -> {
      if (kept.contains(call.eventName())) seen.add(call.eventName());
    });
    return seen;
  }

  private List<Integer> quartiles() {
    List<Integer> quartiles = new ArrayList<>();
    for (Object event : app.events("onImaQuartile")) quartiles.add(map(event).getInt("quartile"));
    return quartiles;
  }

  private Object last(String name) {
    List<Object> events = app.events(name);
    return events.get(events.size() - 1);
  }

  private static ReadableMap map(Object payload) {
    return (ReadableMap) payload;
  }

}
