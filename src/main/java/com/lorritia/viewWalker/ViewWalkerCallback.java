package com.lorritia.viewWalker;

import android.view.View;

/**
 * Called for every descendant reached, excluding the view the walk starts from.
 */
public interface ViewWalkerCallback {
    // return true to stop walking to children of `view`
    boolean onWalk(View view);
}
