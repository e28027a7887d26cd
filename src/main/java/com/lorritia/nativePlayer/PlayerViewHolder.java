/*
 * A process-wide singleton that holds references to the portrait, landscape and PiP containers,
 * plus visibility and orientation flags, for the player components. The first getInstance call
 * creates it with that call's context; later contexts are ignored. PiP enable and disable are
 * passed to the portrait view only while a PiP activity is recorded.
 */
package com.lorritia.nativePlayer;

import com.facebook.react.bridge.ReactContext;
import com.lorritia.nativePlayer.pip.PipActivity;

public class PlayerViewHolder {
    private static PlayerViewHolder instance;
    private ReactContext context;

    public PipActivity pipView;
    public PlayerViewComponent portraitView;
    public PlayerLandscapeViewComponent landscapeView;
    public boolean visible = true;
    public boolean isLandscape = false;

    private PlayerViewHolder(ReactContext context) {
        this.context = context;
    }

    public static PlayerViewHolder getInstance(ReactContext context) {
        if (instance == null) {
            instance = new PlayerViewHolder(context);
        }
        return instance;
    }

    public void togglePlayerVisibility(boolean isScreenFocused) {
        // Example: if the screen is not focused and isLandscape is set, visible becomes true and
        // the landscape view is shown; any other case hides it.
        this.visible = !isScreenFocused;
        if (landscapeView != null) {
            if (!isScreenFocused && isLandscape) {
                landscapeView.show();
            } else {
                landscapeView.hide();
            }
        }
    }

    public void enablePip() {
        if (pipView != null) {
            // This expects portraitView to be set, which happens when a PlayerViewComponent is
            // constructed.
            portraitView.enablePip();
        }
    }

    public void disablePip() {
        if (pipView != null) {
            portraitView.disablePip();
            pipView = null;
        }
    }
}
