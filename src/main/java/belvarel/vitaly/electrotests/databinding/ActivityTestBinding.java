/*
 * Binds the activity_test layout into typed fields covering the toolbar, a tabbed pager, a
 * floating button, a scroll area, several text labels, error cards and two images. The inflate
 * overloads produce the view tree and delegate to bind. bind finds each of the eighteen child
 * views by id in alphabetical order and throws for the first one it cannot find, so a binding only
 * exists with every field filled. The root must be a CoordinatorLayout. It is kept twice, as the
 * private rootView returned by getRoot and as the public mainLayout.
 */
package belvarel.vitaly.electrotests.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import belvarel.vitaly.electrotests.R;

public final class ActivityTestBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. This is the object to hand to setContentView when the binding
   * backs an activity.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarTest;

  @NonNull
  public final RelativeLayout backErrorCard;

  @NonNull
  public final NestedScrollView bugScroll;

  @NonNull
  public final TextView finishTestText;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final RelativeLayout sendErrorCard;

  @NonNull
  public final FloatingActionButton testFloatButton;

  @NonNull
  public final TextView testIterationText;

  @NonNull
  public final TextView testLine;

  @NonNull
  public final LinearLayout testLinear;

  @NonNull
  public final ViewPager testPager;

  @NonNull
  public final TabLayout testTab;

  @NonNull
  public final TextView themeTestText;

  @NonNull
  public final TextView timeTestText;

  @NonNull
  public final Toolbar toolBarTest;

  @NonNull
  public final RelativeLayout topTestPanel;

  @NonNull
  public final ImageView viewBackPic;

  @NonNull
  public final ImageView viewPic;

  /**
   * The parameter order must match the argument order in bind. Many parameters share a type, such
   * as the five TextViews and the three RelativeLayouts, so swapping two of them would still
   * compile but would wire the wrong views to the fields.
   */
  private ActivityTestBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarTest, @NonNull RelativeLayout backErrorCard,
      @NonNull NestedScrollView bugScroll, @NonNull TextView finishTestText,
      @NonNull CoordinatorLayout mainLayout, @NonNull RelativeLayout sendErrorCard,
      @NonNull FloatingActionButton testFloatButton, @NonNull TextView testIterationText,
      @NonNull TextView testLine, @NonNull LinearLayout testLinear, @NonNull ViewPager testPager,
      @NonNull TabLayout testTab, @NonNull TextView themeTestText, @NonNull TextView timeTestText,
      @NonNull Toolbar toolBarTest, @NonNull RelativeLayout topTestPanel,
      @NonNull ImageView viewBackPic, @NonNull ImageView viewPic) {
    this.rootView = rootView;
    this.appBarTest = appBarTest;
    this.backErrorCard = backErrorCard;
    this.bugScroll = bugScroll;
    this.finishTestText = finishTestText;
    this.mainLayout = mainLayout;
    this.sendErrorCard = sendErrorCard;
    this.testFloatButton = testFloatButton;
    this.testIterationText = testIterationText;
    this.testLine = testLine;
    this.testLinear = testLinear;
    this.testPager = testPager;
    this.testTab = testTab;
    this.themeTestText = themeTestText;
    this.timeTestText = timeTestText;
    this.toolBarTest = toolBarTest;
    this.topTestPanel = topTestPanel;
    this.viewBackPic = viewBackPic;
    this.viewPic = viewPic;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with no attach means the root receives no layout params from a
    // container, and the caller decides where it goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only provides layout params here. Attaching is done explicitly
    // below, so the returned root is always the layout's own root. Asking to attach while passing
    // a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTestBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    // The checks run in field order. If both testPager and viewPic are missing, only testPager is
    // reported, because the break happens at the first null and id keeps that view's value.
    missingId: {
      id = R.id.appBarTest;
      AppBarLayout appBarTest = ViewBindings.findChildViewById(rootView, id);
      if (appBarTest == null) {
        break missingId;
      }

      id = R.id.backErrorCard;
      RelativeLayout backErrorCard = ViewBindings.findChildViewById(rootView, id);
      if (backErrorCard == null) {
        break missingId;
      }

      id = R.id.bugScroll;
      NestedScrollView bugScroll = ViewBindings.findChildViewById(rootView, id);
      if (bugScroll == null) {
        break missingId;
      }

      id = R.id.finishTestText;
      TextView finishTestText = ViewBindings.findChildViewById(rootView, id);
      if (finishTestText == null) {
        break missingId;
      }

      // The root is taken by cast instead of a lookup, which is why this step has no null check.
      // Only a root that is not a CoordinatorLayout can fail here, with ClassCastException.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.sendErrorCard;
      RelativeLayout sendErrorCard = ViewBindings.findChildViewById(rootView, id);
      if (sendErrorCard == null) {
        break missingId;
      }

      id = R.id.testFloatButton;
      FloatingActionButton testFloatButton = ViewBindings.findChildViewById(rootView, id);
      if (testFloatButton == null) {
        break missingId;
      }

      id = R.id.testIterationText;
      TextView testIterationText = ViewBindings.findChildViewById(rootView, id);
      if (testIterationText == null) {
        break missingId;
      }

      id = R.id.testLine;
      TextView testLine = ViewBindings.findChildViewById(rootView, id);
      if (testLine == null) {
        break missingId;
      }

      id = R.id.testLinear;
      LinearLayout testLinear = ViewBindings.findChildViewById(rootView, id);
      if (testLinear == null) {
        break missingId;
      }

      id = R.id.testPager;
      ViewPager testPager = ViewBindings.findChildViewById(rootView, id);
      if (testPager == null) {
        break missingId;
      }

      id = R.id.testTab;
      TabLayout testTab = ViewBindings.findChildViewById(rootView, id);
      if (testTab == null) {
        break missingId;
      }

      id = R.id.themeTestText;
      TextView themeTestText = ViewBindings.findChildViewById(rootView, id);
      if (themeTestText == null) {
        break missingId;
      }

      id = R.id.timeTestText;
      TextView timeTestText = ViewBindings.findChildViewById(rootView, id);
      if (timeTestText == null) {
        break missingId;
      }

      id = R.id.toolBarTest;
      Toolbar toolBarTest = ViewBindings.findChildViewById(rootView, id);
      if (toolBarTest == null) {
        break missingId;
      }

      id = R.id.topTestPanel;
      RelativeLayout topTestPanel = ViewBindings.findChildViewById(rootView, id);
      if (topTestPanel == null) {
        break missingId;
      }

      id = R.id.viewBackPic;
      ImageView viewBackPic = ViewBindings.findChildViewById(rootView, id);
      if (viewBackPic == null) {
        break missingId;
      }

      id = R.id.viewPic;
      ImageView viewPic = ViewBindings.findChildViewById(rootView, id);
      if (viewPic == null) {
        break missingId;
      }

      // This is reached only after all eighteen lookups succeed. The root is cast again for
      // rootView, so rootView and mainLayout refer to one object.
      return new ActivityTestBinding((CoordinatorLayout) rootView, appBarTest, backErrorCard,
          bugScroll, finishTestText, mainLayout, sendErrorCard, testFloatButton, testIterationText,
          testLine, testLinear, testPager, testTab, themeTestText, timeTestText, toolBarTest,
          topTestPanel, viewBackPic, viewPic);
    }
    // id holds the value of the lookup that failed. getResourceName turns it into the
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
