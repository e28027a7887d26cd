/*
 * Wraps a programguide_item_program_container view, whose root is the app's ProgramGuideItemView,
 * with no child references.
 */
package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;
import com.lorritia.guide.item.ProgramGuideItemView;

public final class ProgramguideItemProgramContainerBinding implements ViewBinding {
  @NonNull
  private final ProgramGuideItemView rootView;

  private ProgramguideItemProgramContainerBinding(@NonNull ProgramGuideItemView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgramGuideItemView getRoot() {
    // Typed as ProgramGuideItemView, so callers get the item view without casting.
    return rootView;
  }

  @NonNull
  public static ProgramguideItemProgramContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramguideItemProgramContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attachToParent with a null parent throws from the addView call.
    View root = inflater.inflate(R.layout.programguide_item_program_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgramguideItemProgramContainerBinding bind(@NonNull View rootView) {
    // The only check bind makes: a null view throws NullPointerException with the message
    // rootView, since there are no children to look up.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ProgramGuideItemView.
    return new ProgramguideItemProgramContainerBinding((ProgramGuideItemView) rootView);
  }
}
