/*
 * Pairs an ad's source string with its format; both start null.
 */
package com.lorritia.nativeAdPlayer.types;

public class AdPlayerAdSource {

  public String src;

  public AdPlayerAdFormat format;

}
