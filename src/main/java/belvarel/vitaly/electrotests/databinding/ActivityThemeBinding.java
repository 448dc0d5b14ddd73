/*
 * Binds the activity_theme layout into typed fields, including an included bottom-sheet layout
 * held as its own BottomSheetLayoutBinding. inflate creates the tree and passes the root to bind.
 * bind finds each required child by id in alphabetical order, wraps the included view in its
 * nested binding, and builds the binding only if every lookup succeeds. Otherwise it throws with
 * the first missing id. The root must be a CoordinatorLayout, and mainLayout points to that same
 * root.
 */
package belvarel.vitaly.electrotests.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import belvarel.vitaly.electrotests.R;

public final class ActivityThemeBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarTheme;

  /**
   * This field is a nested binding rather than a view. Callers reach the included layout's views
   * through it, and its own getRoot gives the included root view.
   */
  @NonNull
  public final BottomSheetLayoutBinding bottomIncludeLayout;

  @NonNull
  public final TextView chooseThemeHead;

  @NonNull
  public final LinearLayout finishThemePanel;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final ImageView saveThemeImage;

  @NonNull
  public final CardView startThemeCard;

  @NonNull
  public final RelativeLayout startThemeLayout;

  @NonNull
  public final ProgressBar themeEmptyProgress;

  @NonNull
  public final NestedScrollView themesScroll;

  @NonNull
  public final Toolbar toolBarTheme;

  @NonNull
  public final RelativeLayout topThemePanel;

  @NonNull
  public final TextView topThemeText;

  @NonNull
  public final ImageView viewPic;

  private ActivityThemeBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarTheme, @NonNull BottomSheetLayoutBinding bottomIncludeLayout,
      @NonNull TextView chooseThemeHead, @NonNull LinearLayout finishThemePanel,
      @NonNull ImageView infoImage, @NonNull CoordinatorLayout mainLayout,
      @NonNull ImageView saveThemeImage, @NonNull CardView startThemeCard,
      @NonNull RelativeLayout startThemeLayout, @NonNull ProgressBar themeEmptyProgress,
      @NonNull NestedScrollView themesScroll, @NonNull Toolbar toolBarTheme,
      @NonNull RelativeLayout topThemePanel, @NonNull TextView topThemeText,
      @NonNull ImageView viewPic) {
    this.rootView = rootView;
    this.appBarTheme = appBarTheme;
    this.bottomIncludeLayout = bottomIncludeLayout;
    this.chooseThemeHead = chooseThemeHead;
    this.finishThemePanel = finishThemePanel;
    this.infoImage = infoImage;
    this.mainLayout = mainLayout;
    this.saveThemeImage = saveThemeImage;
    this.startThemeCard = startThemeCard;
    this.startThemeLayout = startThemeLayout;
    this.themeEmptyProgress = themeEmptyProgress;
    this.themesScroll = themesScroll;
    this.toolBarTheme = toolBarTheme;
    this.topThemePanel = topThemePanel;
    this.topThemeText = topThemeText;
    this.viewPic = viewPic;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityThemeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, is used only for layout params. The optional attach is done by addView
    // below, so the layout's root is always what reaches bind. attachToParent set to true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityThemeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    // The order of the checks decides which id is reported. If both chooseThemeHead and viewPic
    // are absent, the message names chooseThemeHead, since id is set just before each lookup and
    // the break happens at the first null.
    missingId: {
      id = R.id.appBarTheme;
      AppBarLayout appBarTheme = ViewBindings.findChildViewById(rootView, id);
      if (appBarTheme == null) {
        break missingId;
      }

      // The included layout's root is looked up as a plain View because its type is left to the
      // nested binding.
      id = R.id.bottomIncludeLayout;
      View bottomIncludeLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomIncludeLayout == null) {
        break missingId;
      }
      // The nested bind runs only after the null check, so it always receives a found view. This
      // happens before the later lookups, so it runs even if a later view turns out to be missing.
      BottomSheetLayoutBinding bindingBottomIncludeLayout = BottomSheetLayoutBinding.bind(bottomIncludeLayout);

      id = R.id.chooseThemeHead;
      TextView chooseThemeHead = ViewBindings.findChildViewById(rootView, id);
      if (chooseThemeHead == null) {
        break missingId;
      }

      id = R.id.finishThemePanel;
      LinearLayout finishThemePanel = ViewBindings.findChildViewById(rootView, id);
      if (finishThemePanel == null) {
        break missingId;
      }

      id = R.id.infoImage;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      // The root itself is used for mainLayout, so no lookup or null check is needed. A root that
      // is not a CoordinatorLayout throws ClassCastException here.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.saveThemeImage;
      ImageView saveThemeImage = ViewBindings.findChildViewById(rootView, id);
      if (saveThemeImage == null) {
        break missingId;
      }

      id = R.id.startThemeCard;
      CardView startThemeCard = ViewBindings.findChildViewById(rootView, id);
      if (startThemeCard == null) {
        break missingId;
      }

      id = R.id.startThemeLayout;
      RelativeLayout startThemeLayout = ViewBindings.findChildViewById(rootView, id);
      if (startThemeLayout == null) {
        break missingId;
      }

      id = R.id.themeEmptyProgress;
      ProgressBar themeEmptyProgress = ViewBindings.findChildViewById(rootView, id);
      if (themeEmptyProgress == null) {
        break missingId;
      }

      id = R.id.themesScroll;
      NestedScrollView themesScroll = ViewBindings.findChildViewById(rootView, id);
      if (themesScroll == null) {
        break missingId;
      }

      id = R.id.toolBarTheme;
      Toolbar toolBarTheme = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTheme == null) {
        break missingId;
      }

      id = R.id.topThemePanel;
      RelativeLayout topThemePanel = ViewBindings.findChildViewById(rootView, id);
      if (topThemePanel == null) {
        break missingId;
      }

      id = R.id.topThemeText;
      TextView topThemeText = ViewBindings.findChildViewById(rootView, id);
      if (topThemeText == null) {
        break missingId;
      }

      id = R.id.viewPic;
      ImageView viewPic = ViewBindings.findChildViewById(rootView, id);
      if (viewPic == null) {
        break missingId;
      }

      // The arguments follow the constructor's parameter order. Several share a type, such as the
      // ImageViews and RelativeLayouts, so reordering them would compile but wire the wrong views.
      return new ActivityThemeBinding((CoordinatorLayout) rootView, appBarTheme,
          bindingBottomIncludeLayout, chooseThemeHead, finishThemePanel, infoImage, mainLayout,
          saveThemeImage, startThemeCard, startThemeLayout, themeEmptyProgress, themesScroll,
          toolBarTheme, topThemePanel, topThemeText, viewPic);
    }
    // getResourceName returns the package:type/entry form of the failed id, which gives the
    // exception a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
