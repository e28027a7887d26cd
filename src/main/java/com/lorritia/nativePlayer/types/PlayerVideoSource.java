/*
 * Describes one media source: format, URL, licence URL, DRM kind and a start position.
 */
package com.lorritia.nativePlayer.types;

public class PlayerVideoSource {
    public PlayerVideoFormat format;
    public String src;
    public String licenseUrl;
    public PlayerVideoDrm drm;
    public long position;
}
