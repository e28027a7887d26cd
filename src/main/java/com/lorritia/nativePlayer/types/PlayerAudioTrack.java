/*
 * Audio track description: the shared track fields plus a format string and an optional original
 * language.
 */
package com.lorritia.nativePlayer.types;

import androidx.annotation.Nullable;

public class PlayerAudioTrack extends PlayerTrack {
    public String format;
    @Nullable public String originalLang;
}
