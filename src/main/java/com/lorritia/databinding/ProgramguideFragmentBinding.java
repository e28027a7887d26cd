/*
 * Binds the programguide_fragment layout, a ConstraintLayout root, to one typed field per named
 * view so the program guide screen can reach its grid, timeline row, detail panel, filters,
 * progress bar and error text without lookups. inflate builds the view tree and hands it to bind,
 * which looks the views up one by one and builds the binding only once all are found. Three
 * included layouts are wrapped in their own bindings, so a missing view inside them fails in those
 * classes' bind methods, not here. The returned object only holds references and creates no views
 * of its own.
 */
package com.lorritia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lorritia.R;
import com.lorritia.guide.ProgramGuideGridView;
import com.lorritia.guide.timeline.ProgramGuideTimelineRow;

/**
 * Instances come only from bind, since the constructor is private, so every field is non-null once
 * an instance exists.
 */
public final class ProgramguideFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View background;

  @NonNull
  public final View bottomDetail;

  @NonNull
  public final View focusCatcher;

  /**
   * A Space draws nothing, but it is bound like any other view and must still be present in the
   * layout.
   */
  @NonNull
  public final Space leftChannelGuideline;

  /**
   * Refers to the root itself, the same object returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout programguideConstraintRoot;

  @NonNull
  public final FrameLayout programguideContentAnimator;

  @NonNull
  public final TextView programguideCurrentDate;

  /**
   * Holds a binding built from the view with id programguide_current_time_indicator, not that view
   * itself.
   */
  @NonNull
  public final ProgramguideItemTimeIndicatorBinding programguideCurrentTimeIndicator;

  @NonNull
  public final Space programguideCurrentTimeIndicatorTopOffset;

  /**
   * Built from the programguide_day_filter view by ProgramguideItemFilterBinding.bind; the
   * time-of-day filter below uses the same binding class on a different view.
   */
  @NonNull
  public final ProgramguideItemFilterBinding programguideDayFilter;

  @NonNull
  public final ConstraintLayout programguideDescritpion;

  @NonNull
  public final TextView programguideDetailDescription;

  @NonNull
  public final ImageView programguideDetailImage;

  @NonNull
  public final TextView programguideDetailMetadata;

  @NonNull
  public final TextView programguideDetailTitle;

  @NonNull
  public final TextView programguideErrorMessage;

  @NonNull
  public final View programguideFocusCatcher;

  /**
   * Typed as the app's own ProgramGuideGridView, so the layout must declare that class for this id
   * or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ProgramGuideGridView programguideGrid;

  @NonNull
  public final Button programguideJumpToLive;

  @NonNull
  public final Space programguideMenuVisibleMargin;

  @NonNull
  public final ConstraintLayout programguideOptions;

  @NonNull
  public final ProgressBar programguideProgressBar;

  @NonNull
  public final ProgramguideItemFilterBinding programguideTimeOfDayFilter;

  /**
   * Also an app view class, so the same type rule as for the grid applies.
   */
  @NonNull
  public final ProgramGuideTimelineRow programguideTimeRow;

  @NonNull
  public final Space programguideTimelineRowNegativeMargin;

  @NonNull
  public final View programguideTopMargin;

  /**
   * Only stores the given references; bind passes them in the same order as the fields are
   * declared.
   */
  private ProgramguideFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull View background, @NonNull View bottomDetail, @NonNull View focusCatcher,
      @NonNull Space leftChannelGuideline, @NonNull ConstraintLayout programguideConstraintRoot,
      @NonNull FrameLayout programguideContentAnimator, @NonNull TextView programguideCurrentDate,
      @NonNull ProgramguideItemTimeIndicatorBinding programguideCurrentTimeIndicator,
      @NonNull Space programguideCurrentTimeIndicatorTopOffset,
      @NonNull ProgramguideItemFilterBinding programguideDayFilter,
      @NonNull ConstraintLayout programguideDescritpion,
      @NonNull TextView programguideDetailDescription, @NonNull ImageView programguideDetailImage,
      @NonNull TextView programguideDetailMetadata, @NonNull TextView programguideDetailTitle,
      @NonNull TextView programguideErrorMessage, @NonNull View programguideFocusCatcher,
      @NonNull ProgramGuideGridView programguideGrid, @NonNull Button programguideJumpToLive,
      @NonNull Space programguideMenuVisibleMargin, @NonNull ConstraintLayout programguideOptions,
      @NonNull ProgressBar programguideProgressBar,
      @NonNull ProgramguideItemFilterBinding programguideTimeOfDayFilter,
      @NonNull ProgramGuideTimelineRow programguideTimeRow,
      @NonNull Space programguideTimelineRowNegativeMargin, @NonNull View programguideTopMargin) {
    this.rootView = rootView;
    this.background = background;
    this.bottomDetail = bottomDetail;
    this.focusCatcher = focusCatcher;
    this.leftChannelGuideline = leftChannelGuideline;
    this.programguideConstraintRoot = programguideConstraintRoot;
    this.programguideContentAnimator = programguideContentAnimator;
    this.programguideCurrentDate = programguideCurrentDate;
    this.programguideCurrentTimeIndicator = programguideCurrentTimeIndicator;
    this.programguideCurrentTimeIndicatorTopOffset = programguideCurrentTimeIndicatorTopOffset;
    this.programguideDayFilter = programguideDayFilter;
    this.programguideDescritpion = programguideDescritpion;
    this.programguideDetailDescription = programguideDetailDescription;
    this.programguideDetailImage = programguideDetailImage;
    this.programguideDetailMetadata = programguideDetailMetadata;
    this.programguideDetailTitle = programguideDetailTitle;
    this.programguideErrorMessage = programguideErrorMessage;
    this.programguideFocusCatcher = programguideFocusCatcher;
    this.programguideGrid = programguideGrid;
    this.programguideJumpToLive = programguideJumpToLive;
    this.programguideMenuVisibleMargin = programguideMenuVisibleMargin;
    this.programguideOptions = programguideOptions;
    this.programguideProgressBar = programguideProgressBar;
    this.programguideTimeOfDayFilter = programguideTimeOfDayFilter;
    this.programguideTimeRow = programguideTimeRow;
    this.programguideTimelineRowNegativeMargin = programguideTimelineRowNegativeMargin;
    this.programguideTopMargin = programguideTopMargin;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the ConstraintLayout that bind received, which is also programguideConstraintRoot.
    return rootView;
  }

  @NonNull
  public static ProgramguideFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgramguideFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached; a non-null parent only supplies layout params for the root.
    View root = inflater.inflate(R.layout.programguide_fragment, parent, false);
    // With attachToParent true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  /**
   * Takes a view inflated from programguide_fragment, whose root must be a ConstraintLayout, and
   * returns a full binding or throws.
   */
  @NonNull
  public static ProgramguideFragmentBinding bind(@NonNull View rootView) {
    // Each missing view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first missing view, so only that one id is
      // reported even if several are absent.
      id = R.id.background;
      View background = rootView.findViewById(id);
      if (background == null) {
        break missingId;
      }

      id = R.id.bottom_detail;
      View bottomDetail = rootView.findViewById(id);
      if (bottomDetail == null) {
        break missingId;
      }

      id = R.id.focus_catcher;
      View focusCatcher = rootView.findViewById(id);
      if (focusCatcher == null) {
        break missingId;
      }

      id = R.id.left_channel_guideline;
      Space leftChannelGuideline = rootView.findViewById(id);
      if (leftChannelGuideline == null) {
        break missingId;
      }

      // The root doubles as this field; the cast needs no id lookup and throws ClassCastException,
      // not the missing-view error, for a root of another type.
      ConstraintLayout programguideConstraintRoot = (ConstraintLayout) rootView;

      id = R.id.programguide_content_animator;
      FrameLayout programguideContentAnimator = rootView.findViewById(id);
      if (programguideContentAnimator == null) {
        break missingId;
      }

      id = R.id.programguide_current_date;
      TextView programguideCurrentDate = rootView.findViewById(id);
      if (programguideCurrentDate == null) {
        break missingId;
      }

      // The include is looked up as a plain View; only the nested binding built from it is stored.
      id = R.id.programguide_current_time_indicator;
      View programguideCurrentTimeIndicator = rootView.findViewById(id);
      if (programguideCurrentTimeIndicator == null) {
        break missingId;
      }
      // Binding the included view right after finding it means a missing child inside it is
      // reported by the nested bind before any later id here is checked.
      ProgramguideItemTimeIndicatorBinding binding_programguideCurrentTimeIndicator = ProgramguideItemTimeIndicatorBinding.bind(programguideCurrentTimeIndicator);

      id = R.id.programguide_current_time_indicator_top_offset;
      Space programguideCurrentTimeIndicatorTopOffset = rootView.findViewById(id);
      if (programguideCurrentTimeIndicatorTopOffset == null) {
        break missingId;
      }

      id = R.id.programguide_day_filter;
      View programguideDayFilter = rootView.findViewById(id);
      if (programguideDayFilter == null) {
        break missingId;
      }
      // Same nested pattern as the time indicator: the filter binding looks up its own title view
      // inside this included view.
      ProgramguideItemFilterBinding binding_programguideDayFilter = ProgramguideItemFilterBinding.bind(programguideDayFilter);

      id = R.id.programguide_descritpion;
      ConstraintLayout programguideDescritpion = rootView.findViewById(id);
      if (programguideDescritpion == null) {
        break missingId;
      }

      id = R.id.programguide_detail_description;
      TextView programguideDetailDescription = rootView.findViewById(id);
      if (programguideDetailDescription == null) {
        break missingId;
      }

      id = R.id.programguide_detail_image;
      ImageView programguideDetailImage = rootView.findViewById(id);
      if (programguideDetailImage == null) {
        break missingId;
      }

      id = R.id.programguide_detail_metadata;
      TextView programguideDetailMetadata = rootView.findViewById(id);
      if (programguideDetailMetadata == null) {
        break missingId;
      }

      id = R.id.programguide_detail_title;
      TextView programguideDetailTitle = rootView.findViewById(id);
      if (programguideDetailTitle == null) {
        break missingId;
      }

      id = R.id.programguide_error_message;
      TextView programguideErrorMessage = rootView.findViewById(id);
      if (programguideErrorMessage == null) {
        break missingId;
      }

      id = R.id.programguide_focus_catcher;
      View programguideFocusCatcher = rootView.findViewById(id);
      if (programguideFocusCatcher == null) {
        break missingId;
      }

      id = R.id.programguide_grid;
      // findViewById searches the whole subtree, so this id need not be a direct child of the
      // root.
      ProgramGuideGridView programguideGrid = rootView.findViewById(id);
      if (programguideGrid == null) {
        break missingId;
      }

      id = R.id.programguide_jump_to_live;
      Button programguideJumpToLive = rootView.findViewById(id);
      if (programguideJumpToLive == null) {
        break missingId;
      }

      id = R.id.programguide_menu_visible_margin;
      Space programguideMenuVisibleMargin = rootView.findViewById(id);
      if (programguideMenuVisibleMargin == null) {
        break missingId;
      }

      id = R.id.programguide_options;
      ConstraintLayout programguideOptions = rootView.findViewById(id);
      if (programguideOptions == null) {
        break missingId;
      }

      id = R.id.programguide_progress_bar;
      ProgressBar programguideProgressBar = rootView.findViewById(id);
      if (programguideProgressBar == null) {
        break missingId;
      }

      // Lookups follow the field order, which is alphabetical by id, so the day filter is checked
      // long before this one.
      id = R.id.programguide_time_of_day_filter;
      View programguideTimeOfDayFilter = rootView.findViewById(id);
      if (programguideTimeOfDayFilter == null) {
        break missingId;
      }
      // A second ProgramguideItemFilterBinding, independent of the day filter one; each wraps its
      // own included view.
      ProgramguideItemFilterBinding binding_programguideTimeOfDayFilter = ProgramguideItemFilterBinding.bind(programguideTimeOfDayFilter);

      id = R.id.programguide_time_row;
      ProgramGuideTimelineRow programguideTimeRow = rootView.findViewById(id);
      if (programguideTimeRow == null) {
        break missingId;
      }

      id = R.id.programguide_timeline_row_negative_margin;
      Space programguideTimelineRowNegativeMargin = rootView.findViewById(id);
      if (programguideTimelineRowNegativeMargin == null) {
        break missingId;
      }

      id = R.id.programguide_top_margin;
      View programguideTopMargin = rootView.findViewById(id);
      if (programguideTopMargin == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded; the cast on rootView repeats the earlier
      // one and cannot fail here.
      return new ProgramguideFragmentBinding((ConstraintLayout) rootView, background, bottomDetail,
          focusCatcher, leftChannelGuideline, programguideConstraintRoot,
          programguideContentAnimator, programguideCurrentDate, binding_programguideCurrentTimeIndicator,
          programguideCurrentTimeIndicatorTopOffset, binding_programguideDayFilter,
          programguideDescritpion, programguideDetailDescription, programguideDetailImage,
          programguideDetailMetadata, programguideDetailTitle, programguideErrorMessage,
          programguideFocusCatcher, programguideGrid, programguideJumpToLive,
          programguideMenuVisibleMargin, programguideOptions, programguideProgressBar,
          binding_programguideTimeOfDayFilter, programguideTimeRow,
          programguideTimelineRowNegativeMargin, programguideTopMargin);
    }
    // Turns the numeric id left in id into its full resource name, in the package:type/entry form,
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown rather than null returned, so callers never get a partly
    // built binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
