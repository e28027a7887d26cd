/*
 * Enumerates DRM kinds with string labels. A static map built once when the class loads turns a
 * label back into its constant, and fromLabel returns null for any label not listed.
 */
package com.lorritia.nativePlayer.types;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public enum PlayerVideoDrm {
    NONE("NONE"),
    FAIRPLAY("FAIRPLAY"),
    WIDEVINE("WIDEVINE");

    public final String label;
    private static final Map<String, PlayerVideoDrm> BY_LABEL = new HashMap<>();

    static {
        for (PlayerVideoDrm e: values()) {
            BY_LABEL.put(e.label, e);
        }
    }

    PlayerVideoDrm(String label) {
        this.label = label;
    }

    @Nullable
    public static PlayerVideoDrm fromLabel(String label) {
        return BY_LABEL.get(label);
    }
}
