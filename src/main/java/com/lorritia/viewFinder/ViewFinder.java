/*
 * Builds a view's ancestor chain, ordered from the topmost View down to the view itself.
 * findRootView takes the first (outermost) view in that chain matching a class and returns the
 * view rel steps further down, or null if there is no match.
 */
package com.lorritia.viewFinder;

import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

public class ViewFinder {
    public static final String TAG = "ViewFinder";
    private static boolean DEBUG = false;

    public static View findRootView(View view, Class preRootClass, int rel) {
        View rootView = null;
        List<View> views = getViewTree(view);

        // The bound keeps i + rel inside the list. For example, with chain [A, B, C, D], rel 1 and
        // a match at B, it returns C.
        for (int i = 0; i < views.size() - rel; i++) {
            if (preRootClass.isInstance(views.get(i))) {
                rootView = views.get(i + rel);
                break;
            }
        }

        if (DEBUG) {
            Log.d(TAG, "rootView: " + rootView);
        }

        return rootView;
    }

    public static List<View> getViewTree(View v) {
        List<View> views = new ArrayList<View>();

        if (v == null) {
            return views;
        }

        views.add(0, v);
        while (true) {
            ViewParent parent = v.getParent();
            // Stops at a null parent or one that is not a View.
            if (!(parent instanceof View)) {
                break;
            }
            v = (View) parent;
            views.add(0, v);
        }

        if (DEBUG) {
            for (int i = 0; i < views.size(); i++) {
                Log.d(TAG, "VIEW-TREE(" + i + "): " + views.get(i));
            }
        }

        return views;
    }
}
