/*
 * Binds the programguide_item_filter layout, a FrameLayout root with one title text; the fragment
 * binding reuses it through bind for both its day and time-of-day filters.
 */
package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;

public final class ProgramguideItemFilterBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView programguideFilterTitle;

  private ProgramguideItemFilterBinding(@NonNull FrameLayout rootView,
      @NonNull TextView programguideFilterTitle) {
    this.rootView = rootView;
    this.programguideFilterTitle = programguideFilterTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramguideItemFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramguideItemFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; with attachToParent true the parent must be non-null for the addView
    // below.
    View root = inflater.inflate(R.layout.programguide_item_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramguideItemFilterBinding bind(@NonNull View rootView) {
    int id;
    // A null title lookup breaks out, skipping the return and reaching the exception, whose
    // message names this id.
    missingId: {
      id = R.id.programguide_filter_title;
      TextView programguideFilterTitle = rootView.findViewById(id);
      if (programguideFilterTitle == null) {
        break missingId;
      }

      // Throws ClassCastException instead when the view passed in, including an included view from
      // the fragment layout, is not a FrameLayout.
      return new ProgramguideItemFilterBinding((FrameLayout) rootView, programguideFilterTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
