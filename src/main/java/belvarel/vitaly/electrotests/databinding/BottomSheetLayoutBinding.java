/*
 * Binds the views of the bottom sheet layout to typed fields. inflate builds the layout and passes
 * its root to bind, and bind finds each required child by id. If any child is missing, bind throws
 * instead of returning a partly filled binding. The constructor is private, so every instance
 * comes through bind with all fields set. A caller keeps one instance per inflated layout and
 * reads the views through its fields.
 */
package belvarel.vitaly.electrotests.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import belvarel.vitaly.electrotests.R;

/**
 * Holds the views of R.layout.bottom_sheet_layout. Only bind creates instances, so every public
 * field is non-null once an instance exists.
 */
public final class BottomSheetLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as bottomSheet.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set to the root view itself, not to a child found by id.
   */
  @NonNull
  public final LinearLayout bottomSheet;

  @NonNull
  public final TextView categoryDateText;

  @NonNull
  public final Button changeCategoryButton;

  @NonNull
  public final TextView changeCategoryHelpButton;

  @NonNull
  public final TextView fullCategoryText;

  @NonNull
  public final TextView questionsCountText;

  @NonNull
  public final LinearLayout updateWarningPanel;

  @NonNull
  public final Button warningButton;

  @NonNull
  public final TextView warningHelpButton;

  private BottomSheetLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout bottomSheet, @NonNull TextView categoryDateText,
      @NonNull Button changeCategoryButton, @NonNull TextView changeCategoryHelpButton,
      @NonNull TextView fullCategoryText, @NonNull TextView questionsCountText,
      @NonNull LinearLayout updateWarningPanel, @NonNull Button warningButton,
      @NonNull TextView warningHelpButton) {
    this.rootView = rootView;
    this.bottomSheet = bottomSheet;
    this.categoryDateText = categoryDateText;
    this.changeCategoryButton = changeCategoryButton;
    this.changeCategoryHelpButton = changeCategoryHelpButton;
    this.fullCategoryText = fullCategoryText;
    this.questionsCountText = questionsCountText;
    this.updateWarningPanel = updateWarningPanel;
    this.warningButton = warningButton;
    this.warningHelpButton = warningHelpButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent without attaching, so the parent's layout parameters apply. The view
    // is added afterwards only when asked.
    View root = inflater.inflate(R.layout.bottom_sheet_layout, parent, false);
    // With attachToParent true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind checks the fresh view tree the same way as a tree that was inflated elsewhere.
    return bind(root);
  }

  @NonNull
  public static BottomSheetLayoutBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    // Each lookup writes its id before searching. A break therefore leaves id set to the one view
    // that was not found, and the code after the block uses it to report that view.
    missingId: {
      // bottomSheet is the root itself. When included, the root carries the include's id instead
      // of its own, so it is not looked up by id. rootView must be a LinearLayout.
      LinearLayout bottomSheet = (LinearLayout) rootView;

      // findChildViewById searches the root's descendants, which is why the root is taken by cast
      // and not by this search.
      id = R.id.categoryDateText;
      TextView categoryDateText = ViewBindings.findChildViewById(rootView, id);
      if (categoryDateText == null) {
        break missingId;
      }

      id = R.id.changeCategoryButton;
      Button changeCategoryButton = ViewBindings.findChildViewById(rootView, id);
      if (changeCategoryButton == null) {
        break missingId;
      }

      id = R.id.changeCategoryHelpButton;
      TextView changeCategoryHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (changeCategoryHelpButton == null) {
        break missingId;
      }

      id = R.id.fullCategoryText;
      TextView fullCategoryText = ViewBindings.findChildViewById(rootView, id);
      if (fullCategoryText == null) {
        break missingId;
      }

      id = R.id.questionsCountText;
      TextView questionsCountText = ViewBindings.findChildViewById(rootView, id);
      if (questionsCountText == null) {
        break missingId;
      }

      id = R.id.updateWarningPanel;
      LinearLayout updateWarningPanel = ViewBindings.findChildViewById(rootView, id);
      if (updateWarningPanel == null) {
        break missingId;
      }

      id = R.id.warningButton;
      Button warningButton = ViewBindings.findChildViewById(rootView, id);
      if (warningButton == null) {
        break missingId;
      }

      id = R.id.warningHelpButton;
      TextView warningHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (warningHelpButton == null) {
        break missingId;
      }

      // This is reached only when all eight children were found, so none of the fields is null.
      return new BottomSheetLayoutBinding((LinearLayout) rootView, bottomSheet, categoryDateText,
          changeCategoryButton, changeCategoryHelpButton, fullCategoryText, questionsCountText,
          updateWarningPanel, warningButton, warningHelpButton);
    }
    // getResourceName gives the full resource name of the missing id, for example
    // package:id/warningButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Fails at binding time, not later at the first use of a missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
