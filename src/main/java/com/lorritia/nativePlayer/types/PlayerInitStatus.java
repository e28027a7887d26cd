/*
 * Status returned at player setup, holding only a cast status that starts with every flag false.
 */
package com.lorritia.nativePlayer.types;

public class PlayerInitStatus {
    public PlayerStreamCastStatus streamCastStatus = new PlayerStreamCastStatus();
}
