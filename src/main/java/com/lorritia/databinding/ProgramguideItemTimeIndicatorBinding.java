package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;

/**
 * Binding for a layout with a ConstraintLayout root that holds a label TextView and a background
 * View.
 */
public final class ProgramguideItemTimeIndicatorBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvCurrentTimeIndicatorLabel;

    @NonNull
    public final View vCurrentTimeIndicatorBg;

    private ProgramguideItemTimeIndicatorBinding(@NonNull ConstraintLayout rootView,
                                                 @NonNull TextView tvCurrentTimeIndicatorLabel, @NonNull View vCurrentTimeIndicatorBg) {
        this.rootView = rootView;
        this.tvCurrentTimeIndicatorLabel = tvCurrentTimeIndicatorLabel;
        this.vCurrentTimeIndicatorBg = vCurrentTimeIndicatorBg;
    }

    //Responsible for returning the root view of the layout
    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    // responsible for creating a new instance of the ProgramguideItemTimeIndicatorBinding class using a LayoutInflater.
    // Specifically, it's designed to be used in cases where the layout doesn't have a parent view.
    // parent as null and attachToParent as false are passed to the three-argument inflate method,
    // which inflates the layout R.layout.programguide_item_time_indicator.
    // It's used for binding the layout R.layout.programguide_item_time_indicator to a ConstraintLayout
    public static ProgramguideItemTimeIndicatorBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    // returns a new instance of ProgramguideItemTimeIndicatorBinding
    public static ProgramguideItemTimeIndicatorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attach false so the layout root is returned; when attachToParent is true,
        // parent must be non-null.
        View root = inflater.inflate(R.layout.programguide_item_time_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    // static method responsible for returning an object of ProgramguideItemTimeIndicatorBinding Class
    // specifically rootView and instance of TextView
    // specifically rootView and instance of View
    public static ProgramguideItemTimeIndicatorBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each lookup stores its id before searching, so on break id names the first view not
        // found. The order of the lookups decides which missing id is reported.
        missingId: {
            id = R.id.tv_current_time_indicator_label;
            TextView tvCurrentTimeIndicatorLabel = rootView.findViewById(id);
            if (tvCurrentTimeIndicatorLabel == null) {
                break missingId;
            }

            id = R.id.v_current_time_indicator_bg;
            View vCurrentTimeIndicatorBg = rootView.findViewById(id);
            if (vCurrentTimeIndicatorBg == null) {
                break missingId;
            }

            // No explicit null check here: a null rootView fails at the first findViewById. A root
            // that is not a ConstraintLayout throws ClassCastException.
            return new ProgramguideItemTimeIndicatorBinding((ConstraintLayout) rootView,
                    tvCurrentTimeIndicatorLabel, vCurrentTimeIndicatorBg);
        }
        // Turns the numeric id into its resource name so the exception message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
