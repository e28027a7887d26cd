/*
 * Lists the supported stream formats, each with a short label and a MIME type. Two static maps
 * built at class load time allow lookup in either direction. Both lookups need an exact,
 * case-sensitive match and return null otherwise. For example, "application/dash+xml" gives DASH,
 * while "hls" or "application/vnd.apple.mpegurl" give null.
 */
package com.lorritia.nativePlayer.types;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public enum PlayerVideoFormat {
    HLS("HLS", "application/x-mpegURL"),
    DASH("DASH", "application/dash+xml"),
    MP4("MP4", "application/mp4");

    public final String label;
    public final String mimeType;
    private static final Map<String, PlayerVideoFormat> BY_LABEL = new HashMap<>();
    private static final Map<String, PlayerVideoFormat> BY_MIMETYPE = new HashMap<>();

    static {
        for (PlayerVideoFormat e: values()) {
            BY_LABEL.put(e.label, e);
            BY_MIMETYPE.put(e.mimeType, e);
        }
    }

    PlayerVideoFormat(String label, String mimeType) {
        this.label = label;
        this.mimeType = mimeType;
    }

    @Nullable
    public static PlayerVideoFormat fromLabel(String label) {
        return BY_LABEL.get(label);
    }

    @Nullable
    public static PlayerVideoFormat fromMimeType(String mimeType) {
        return BY_MIMETYPE.get(mimeType);
    }
}
