/*
 * React Native view manager registered under the name "RCTLimitOrientationView". It creates
 * LimitOrientationViewComponent instances and turns the JS "orientations" prop, an array of
 * labels, into Orientation values. It calls the component's destroy when React drops the view.
 * Child add and remove calls are passed straight to the component. Commands are only logged, and
 * no custom bubbling events are exported.
 */
package com.lorritia.orientation;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LimitOrientationViewManager extends ViewGroupManager<LimitOrientationViewComponent> {

    /**
     * Holds the instance created most recently; each createViewInstance call overwrites it.
     */
    private LimitOrientationViewComponent viewComponent;

    public static final String TAG = "RCTLimitOrientationView";
    public static final String REACT_CLASS = "RCTLimitOrientationView";

    @Override
    protected LimitOrientationViewComponent createViewInstance(@NonNull ThemedReactContext reactContext) {
        Log.d(TAG, "createViewInstance()");
         LimitOrientationViewComponent componentView = new LimitOrientationViewComponent(reactContext);

        viewComponent = componentView;
        return componentView;
    }

    @Override
    public void onDropViewInstance(LimitOrientationViewComponent view) {
        Log.d(TAG, "onDropViewInstance()");
        super.onDropViewInstance(view);
        view.destroy();
    }

    @Override
    public void addView(LimitOrientationViewComponent parent, View child, int index) {
        Log.d(TAG, "addView()");
        parent.addView(child, index);
    }

    @Override
    public void removeViewAt(LimitOrientationViewComponent parent, int index) {
        Log.d(TAG, "removeViewAt()");
        parent.removeViewAt(index);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "orientations")
    @SuppressWarnings("unused")
    public void setOrientations(LimitOrientationViewComponent view, ReadableArray orientationsIn) {
        Log.d(TAG, "setOrientations(): " + orientationsIn);
        // A null prop leaves the component's existing list untouched instead of clearing it.
        if (orientationsIn == null) return;

        List<Orientation> orientations = new ArrayList<>();
        ArrayList<Object> orientationsList = orientationsIn.toArrayList();
        for (int i = 0; i < orientationsList.size(); i++) {
            // Labels that match no Orientation are dropped. For example, ["PORTRAIT", "UP"]
            // becomes [PORTRAIT], and an array with no valid label becomes an empty list, which
            // shows the view in every orientation. Any entry that is not a string throws
            // ClassCastException here.
            Orientation orientation = Orientation.fromLabel((String) orientationsList.get(i));
            if (orientation != null) orientations.add(orientation);
        }

        view.setOrientations(orientations);
    }

    /**
     * Logs the command id and its arguments and does nothing else. A null commandId makes
     * requireNonNull throw, and that exception is caught and logged.
     */
    @Override
    public void receiveCommand(
            @NonNull final LimitOrientationViewComponent view,
            String commandId,
            @Nullable final ReadableArray args
    ) {
        try {
            final String executeCommand = "commandId=" + commandId + ": " + (args != null ? args.toString() : "");
            Log.e(TAG, executeCommand);

            Objects.requireNonNull(commandId);

        } catch (Exception err) {
            Log.e(TAG, "receiveCommand failed", err);
        }
    }

    /**
     * An empty map, so this view declares no bubbling events to JS.
     */
    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        return MapBuilder.<String, Object>builder()
                .build();
    }
}
