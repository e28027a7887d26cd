// Stands in for the IMA SDK's AdDisplayContainer (com.google.ads.interactivemedia.v3.api): the ad UI
// view group and the app's VideoAdPlayer the ads play through.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public class AdDisplayContainer {
  private final ViewGroup adContainer;
  private final VideoAdPlayer player;

  AdDisplayContainer(ViewGroup adContainer, VideoAdPlayer player) {
    this.adContainer = adContainer;
    this.player = player;
  }

  public VideoAdPlayer getPlayer() {
    return player;
  }
}
