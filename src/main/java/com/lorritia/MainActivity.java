/*
 * Starts the app inside the navigation library's activity, paints a fixed window background and
 * creates the shared Cast context at launch.
 */
package com.lorritia;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.cast.framework.CastContext;
import com.reactnativenavigation.NavigationActivity;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends NavigationActivity {
    private final static String TAG = "MainActivity";
    private static int BACKGROUND_COLOR = Color.parseColor("#1e012c");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate so the splash is already up while the superclass builds its
        // content.
        SplashScreen.show(this, R.style.SplashTheme, true); // Splash

        super.onCreate(savedInstanceState);
        // Set background color in native code
        getWindow().getDecorView().setBackgroundColor(BACKGROUND_COLOR);

        // The return value is unused; the call only makes sure the shared Cast context exists.
        CastContext.getSharedInstance(this);
    }

    @Override
    public void onReload() {
        super.onReload();
    }
}
