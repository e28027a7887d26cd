package com.lorritia.viewFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.lorritia.viewWalker.ViewWalker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewFinderTest {

    @Test
    public void findsTheRootAndWalksTheTree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CoordinatorLayout screen = new CoordinatorLayout(activity);
        FrameLayout outer = new FrameLayout(activity);
        FrameLayout inner = new FrameLayout(activity);
        TextView leaf = new TextView(activity);
        TextView sibling = new TextView(activity);
        inner.addView(leaf);
        outer.addView(inner);
        screen.addView(outer);
        screen.addView(sibling);
        activity.setContentView(screen);

        // Counted from the first CoordinatorLayout met going down from the window's root.
        assertSame(inner, ViewFinder.findRootView(leaf, CoordinatorLayout.class, 2));
        assertSame(screen, ViewFinder.findRootView(leaf, CoordinatorLayout.class, 0));
        assertNull(ViewFinder.findRootView(leaf, CoordinatorLayout.class, 4));
        assertNull(ViewFinder.findRootView(leaf, android.widget.ListView.class, 0));
        assertSame(activity.getWindow().getDecorView(), ViewFinder.getViewTree(leaf).get(0));

        List<View> walked = new ArrayList<>();
        new ViewWalker().walk(screen, view -> walked.add(view) && view == inner);
        assertEquals(Arrays.asList(outer, inner, sibling), walked);
    }
}
