/*
 * Callback taking the new orientation first, then the previous one, which may be null.
 */
package com.lorritia.orientation;

public interface OrientationListener {
    void onOrientationChanged(Orientation newOrientation, Orientation oldOrientation);
}
