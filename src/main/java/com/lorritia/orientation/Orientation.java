/*
 * The four device orientations, each with the label string exchanged with JS. fromLabel looks a
 * label up in a map built at class load time and returns null for any label not listed.
 */
package com.lorritia.orientation;

import java.util.HashMap;
import java.util.Map;

public enum Orientation {
    PORTRAIT("PORTRAIT"),
    PORTRAIT_DOWN("PORTRAIT_DOWN"),
    LANDSCAPE_LEFT("LANDSCAPE_LEFT"),
    LANDSCAPE_RIGHT("LANDSCAPE_RIGHT");

    public final String label;
    private static final Map<String, Orientation> BY_LABEL = new HashMap<>();

    static {
        for (Orientation e: values()) {
            BY_LABEL.put(e.label, e);
        }
    }

    Orientation(String label) {
        this.label = label;
    }

    public static Orientation fromLabel(String label) {
        return BY_LABEL.get(label);
    }
}
