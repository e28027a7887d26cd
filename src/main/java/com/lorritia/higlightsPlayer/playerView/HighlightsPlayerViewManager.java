/*
 * Registers the portrait container with React Native as RCTHighlightsPlayerView. Each view
 * instance gets a new HighlightsPlayerViewComponent, the isVisible prop goes to its setIsVisible,
 * and dropping the view calls destroy to remove its listeners.
 */
package com.lorritia.higlightsPlayer.playerView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class HighlightsPlayerViewManager extends ViewGroupManager<HighlightsPlayerViewComponent> {
    public static final String REACT_CLASS = "RCTHighlightsPlayerView";
    public static final String TAG = "RCTHighlightsPlayerView";
    /**
     * Overwritten on each createViewInstance, so it holds only the latest instance.
     */
    private HighlightsPlayerViewComponent viewComponent;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected HighlightsPlayerViewComponent createViewInstance(ThemedReactContext reactContext) {
        viewComponent = new HighlightsPlayerViewComponent(reactContext);
        return viewComponent;
    }

    @Override
    public void onDropViewInstance(HighlightsPlayerViewComponent view) {
        super.onDropViewInstance(view);
        // The component's destroy leaves the holder's portraitView reference in place.
        view.destroy();
    }

    @ReactProp(name = "isVisible")
    public void setIsVisible(HighlightsPlayerViewComponent view, boolean isVisible) {
        System.out.println("[HighlightsPlayerViewComponent] Setting isVisible " + isVisible);

        view.setIsVisible(isVisible);
    }
}
