package com.lorritia.viewWalker;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

public class ViewWalker {
    // record which views have been traversed to avoid infinite loop
    private Set<View> seen;

    public ViewWalker() {
        this.seen = new HashSet<View>();
    }

    /**
     * The starting view itself is never passed to the callback, only its descendants. The seen set
     * is shared, so one instance must not run two walks at once.
     */
    public void walk(View view, ViewWalkerCallback callback) {
        // reset seen views
        seen.clear();
        walkRecursive(view, callback);
    }

    private void walkRecursive(View view, ViewWalkerCallback callback) {
        // Leaf views have no children. The callback has already run for them from their parent.
        if (!(view instanceof ViewGroup)) {
            return;
        }

        if (seen.contains(view)) {
            return;
        } else {
            seen.add(view);
        }

        ViewGroup group = (ViewGroup) view;

        for (int i = 0; i < group.getChildCount(); i++) {
            View childView = group.getChildAt(i);

            // if onWalk() returns true, do not walk into this child's children
            if (callback.onWalk(childView)) {
                continue;
            }

            walkRecursive(childView, callback);
        }
    }
}
