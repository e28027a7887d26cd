/*
 * Binds the guide_view layout, whose root is a LinearLayout, to typed references so callers reach
 * its button without repeated lookups; both inflate overloads end in bind, which checks the one
 * required child.
 */
package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;

public final class GuideViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button customButton;

  /**
   * Holds the same object as the root, not a child.
   */
  @NonNull
  public final LinearLayout customView;

  private GuideViewBinding(@NonNull LinearLayout rootView, @NonNull Button customButton,
      @NonNull LinearLayout customView) {
    this.rootView = rootView;
    this.customButton = customButton;
    this.customView = customView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GuideViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GuideViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent only as the source of layout params; attaching is done
    // separately below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.guide_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GuideViewBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks out of this block, skipping the return and reaching the exception,
    // which names the id stored last.
    missingId: {
      id = R.id.custom_button;
      Button customButton = rootView.findViewById(id);
      if (customButton == null) {
        break missingId;
      }

      LinearLayout customView = (LinearLayout) rootView;

      return new GuideViewBinding((LinearLayout) rootView, customButton, customView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
