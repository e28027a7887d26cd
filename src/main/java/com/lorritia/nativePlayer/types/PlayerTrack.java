/*
 * Base track data: an id, an optional label and a language, shared by audio and text tracks.
 */
package com.lorritia.nativePlayer.types;

import androidx.annotation.Nullable;

public class PlayerTrack {
    public String id;
    @Nullable public String label;
    public String lang;
}
