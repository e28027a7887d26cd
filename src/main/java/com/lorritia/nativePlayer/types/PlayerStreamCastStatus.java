/*
 * Three cast flags, availability, connecting and casting, that all default to false.
 */
package com.lorritia.nativePlayer.types;

public class PlayerStreamCastStatus {
    public boolean available = false;
    public boolean connecting = false;
    public boolean casting = false;
}
