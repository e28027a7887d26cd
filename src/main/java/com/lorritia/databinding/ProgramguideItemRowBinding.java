/*
 * Binds the programguide_item_row layout, a FrameLayout root holding one ProgramGuideRowGridView
 * named row, so that row can be reached directly.
 */
package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;
import com.lorritia.guide.row.ProgramGuideRowGridView;

public final class ProgramguideItemRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as the app's row grid class; the layout must declare that class for this id or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ProgramGuideRowGridView row;

  private ProgramguideItemRowBinding(@NonNull FrameLayout rootView,
      @NonNull ProgramGuideRowGridView row) {
    this.rootView = rootView;
    this.row = row;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgramguideItemRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramguideItemRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; with attachToParent true the parent must be non-null for the addView
    // below.
    View root = inflater.inflate(R.layout.programguide_item_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramguideItemRowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.row;
      ProgramGuideRowGridView row = rootView.findViewById(id);
      // A missing row breaks out to the exception, whose message names this id.
      if (row == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new ProgramguideItemRowBinding((FrameLayout) rootView, row);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
