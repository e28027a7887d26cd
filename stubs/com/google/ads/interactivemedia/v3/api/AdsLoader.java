// Stands in for the IMA SDK's AdsLoader (com.google.ads.interactivemedia.v3.api): reads the VAST document
// at the ad tag URL (http or file) off the main thread, one linear ad per <Ad>, and hands the loaded
// listeners an AdsManager, or the error listeners an AdErrorEvent.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public class AdsLoader {
  public interface AdsLoadedListener {
    void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
  }

  private static final int TIMEOUT_MS = 10000;

  private final AdDisplayContainer container;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();
  private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
  private boolean released;

  AdsLoader(AdDisplayContainer container) {
    this.container = container;
  }

  public void addAdsLoadedListener(AdsLoadedListener listener) {
    loadedListeners.add(listener);
  }

  public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    errorListeners.add(listener);
  }

  public void requestAds(AdsRequest request) {
    String tagUrl = request.getAdTagUrl();
    new Thread(() -> {
      Object result;
      try {
        result = readVast(tagUrl);
      } catch (AdError error) {
        result = error;
      }
      Object done = result;
      mainHandler.post(() -> deliver(done));
    }, "AdsLoader").start();
  }

  public void release() {
    released = true;
  }

  @SuppressWarnings("unchecked")
  private void deliver(Object result) {
    if (released) {
      return;
    }
    if (result instanceof AdError) {
      AdErrorEvent event = new AdErrorEvent((AdError) result);
      for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(errorListeners)) {
        listener.onAdError(event);
      }
      return;
    }
    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager((List<Ad>) result, container.getPlayer()));
    for (AdsLoadedListener listener : new ArrayList<>(loadedListeners)) {
      listener.onAdsManagerLoaded(event);
    }
  }

  private static List<Ad> readVast(String tagUrl) throws AdError {
    NodeList adNodes;
    try {
      URLConnection connection = new URL(tagUrl).openConnection();
      connection.setConnectTimeout(TIMEOUT_MS);
      connection.setReadTimeout(TIMEOUT_MS);
      try (InputStream in = connection.getInputStream()) {
        adNodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("Ad");
      }
    } catch (IOException e) {
      throw new AdError(AdError.VAST_URI_UNAVAILABLE, "Cannot read ad tag " + tagUrl + ": " + e, e);
    } catch (Exception e) {
      throw new AdError(AdError.XML_PARSING_ERROR, "Cannot parse ad tag " + tagUrl + ": " + e, e);
    }
    List<String> mediaUrls = new ArrayList<>();
    List<double[]> timings = new ArrayList<>();
    double podDuration = 0;
    try {
      for (int i = 0; i < adNodes.getLength(); i++) {
        Element ad = (Element) adNodes.item(i);
        // Takes the first MediaFile of each ad whatever its type or size, and skips Wrapper ads,
        // which have none; the real SDK picks a media file to suit the player and follows wrapper
        // redirects.
        Element linear = first(ad, "Linear");
        Element mediaFile = first(ad, "MediaFile");
        if (linear == null || mediaFile == null) {
          continue;
        }
        Element durationNode = first(linear, "Duration");
        double duration = durationNode == null ? 0 : seconds(durationNode.getTextContent());
        String skip = linear.getAttribute("skipoffset").trim();
        double skipOffset = skip.isEmpty() ? -1
            : skip.endsWith("%") ? duration * Double.parseDouble(skip.substring(0, skip.length() - 1)) / 100
            : seconds(skip);
        // No impression or tracking URLs are read or pinged here, unlike the real SDK.
        mediaUrls.add(mediaFile.getTextContent().trim());
        timings.add(new double[]{duration, skipOffset});
        podDuration += duration;
      }
    } catch (RuntimeException e) {
      throw new AdError(AdError.XML_PARSING_ERROR, "Bad linear ad in " + tagUrl + ": " + e, e);
    }
    if (mediaUrls.isEmpty()) {
      throw new AdError(AdError.NO_ADS, "No linear ad in " + tagUrl, null);
    }
    List<Ad> ads = new ArrayList<>();
    for (int i = 0; i < mediaUrls.size(); i++) {
      AdPodInfo podInfo = new AdPodInfo(mediaUrls.size(), i + 1, podDuration);
      ads.add(new Ad(mediaUrls.get(i), timings.get(i)[0], timings.get(i)[1], podInfo));
    }
    return ads;
  }

  private static Element first(Element parent, String tag) {
    NodeList nodes = parent.getElementsByTagName(tag);
    return nodes.getLength() == 0 ? null : (Element) nodes.item(0);
  }

  /** VAST time "HH:MM:SS" or "HH:MM:SS.mmm" in seconds. */
  private static double seconds(String time) {
    String[] parts = time.trim().split(":");
    return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
  }
}
