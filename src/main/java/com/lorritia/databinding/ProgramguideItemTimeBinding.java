package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;

/**
 * Binding for a layout whose root view is itself a TextView, so it holds no child view references.
 */
public final class ProgramguideItemTimeBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private ProgramguideItemTimeBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    //Responsible for returning the root view of the layout in the form of a TextView
    @NonNull
    @Override
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    // responsible for creating a new instance of the ProgramguideItemTimeBinding class using a LayoutInflater.
    // Specifically, it's designed to be used in cases where the layout doesn't have a parent view.
    // parent as null and attachToRoot as false are passed to the three-argument inflate method,
    // which inflates the layout R.layout.programguide_item_time.
    // It's used for binding the layout R.layout.programguide_item_time to a TextView
    public static ProgramguideItemTimeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    // returns a new instance of ProgramguideItemTimeBinding
    public static ProgramguideItemTimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToRoot) {
        // The layout is always inflated with attach false, so the inflated root comes back rather
        // than the parent. Attaching is done by hand, and parent must then be non-null or addView
        // throws.
        View root = inflater.inflate(R.layout.programguide_item_time, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    // static method responsible for returning an object of ProgramguideItemTimeBinding Class
    // specifically rootView and instance of TextView
    // In simpler terms, this method takes a view, checks if it's not null, and then creates a binding object.
    // It's used for binding this view to the UI.
    public static ProgramguideItemTimeBinding bind(@NonNull View rootView) {
        // The annotation is not enforced at run time, so null is rejected here explicitly.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // Throws ClassCastException if the given view is not a TextView.
        return new ProgramguideItemTimeBinding((TextView) rootView);
    }
}
