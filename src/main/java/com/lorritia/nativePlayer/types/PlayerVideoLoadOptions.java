/*
 * Load-time options, which are currently just whether playback starts on its own.
 */
package com.lorritia.nativePlayer.types;

public class PlayerVideoLoadOptions {
    public boolean autoplay;
}
