/*
 * Registers the landscape container with React Native as RCTHighlightsPlayerLandscapeView. Each
 * view instance gets a new component, the isVisible prop is forwarded to it, and dropping the view
 * calls the component's destroy.
 */
package com.lorritia.higlightsPlayer.playerView;

import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

public class HighlightsPlayerLandscapeViewManager extends ViewGroupManager<HighlightsPlayerLandscapeViewComponent> {
    public static final String REACT_CLASS = "RCTHighlightsPlayerLandscapeView";
    public static final String TAG = "RCTHighlightsPlayerLandscapeView";
    /**
     * Holds only the most recently created instance and is overwritten on each createViewInstance.
     */
    private HighlightsPlayerLandscapeViewComponent viewComponent;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected HighlightsPlayerLandscapeViewComponent createViewInstance(ThemedReactContext reactContext) {
        viewComponent = new HighlightsPlayerLandscapeViewComponent(reactContext);
        return viewComponent;
    }

    @Override
    public void onDropViewInstance(HighlightsPlayerLandscapeViewComponent view) {
        super.onDropViewInstance(view);
        // Runs after the base class's drop handling and removes the component's attach and
        // lifecycle listeners.
        view.destroy();
    }

    @ReactProp(name = "isVisible")
    public void setIsVisible(HighlightsPlayerLandscapeViewComponent view, boolean isVisible) {
        System.out.println("[HighlightsPlayerLandscapeViewComponent] Setting isVisible " + isVisible);
        view.setIsVisible(isVisible);
    }
}
