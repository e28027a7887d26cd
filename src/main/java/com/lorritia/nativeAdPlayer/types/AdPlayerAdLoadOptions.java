/*
 * Carries the linear ad slot width and height; unset fields stay zero.
 */
package com.lorritia.nativeAdPlayer.types;

public class AdPlayerAdLoadOptions {

  public int linearAdSlotWidth;

  public int linearAdSlotHeight;

}
