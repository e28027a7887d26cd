// Stand-in for react-native-navigation's NavigationActivity: an AppCompatActivity whose content is
// one screen (a CoordinatorLayout, as the library's screens are) holding the React root view. It
// starts the React context and hands the activity's resume, pause and destroy to the React host.
package com.reactnativenavigation;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class NavigationActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    private ReactRootView reactRootView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoordinatorLayout screen = new CoordinatorLayout(this);
        // Nothing starts a React component in this root view, so it stays empty; the library
        // builds its screens from JavaScript layout commands.
        reactRootView = new ReactRootView(this);
        screen.addView(reactRootView, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(screen);

        ReactInstanceManager reactInstanceManager = getReactInstanceManager();
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getReactInstanceManager().onHostResume(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getReactInstanceManager().onHostPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getReactInstanceManager().onHostDestroy(this);
    }

    /**
     * This stub does not override onBackPressed, so back presses skip React, while the library's
     * activity offers them to its navigator first.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    /** JavaScript was reloaded: the screens it had shown are dropped. */
    public void onReload() {
        reactRootView.removeAllViews();
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager();
    }
}
