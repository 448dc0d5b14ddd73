/*
 * Binds the activity_settings layout into typed fields. inflate builds the view tree and hands its
 * root to bind, which looks up each required child by id and stops at the first one that is
 * absent. Every field is final and set once in the private constructor, so a binding either holds
 * all of its views or is never created. The root must be a CoordinatorLayout, and mainLayout
 * refers to that same root object.
 */
package belvarel.vitaly.electrotests.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import belvarel.vitaly.electrotests.R;

public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object stored in mainLayout, because bind passes the one
   * cast root to both constructor parameters.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarSettings;

  @NonNull
  public final CoordinatorLayout mainLayout;

  @NonNull
  public final ViewPager settingsPager;

  @NonNull
  public final TabLayout settingsTab;

  @NonNull
  public final Toolbar toolBarSettings;

  private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarSettings, @NonNull CoordinatorLayout mainLayout,
      @NonNull ViewPager settingsPager, @NonNull TabLayout settingsTab,
      @NonNull Toolbar toolBarSettings) {
    this.rootView = rootView;
    this.appBarSettings = appBarSettings;
    this.mainLayout = mainLayout;
    this.settingsPager = settingsPager;
    this.settingsTab = settingsTab;
    this.toolBarSettings = toolBarSettings;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used here only to build layout params. Attaching is done by hand below, so
    // inflate always returns the binding's own root. When attachToParent is true, parent must not
    // be null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    // Lookups run in order, so only the first absent view is reported. For example, with no
    // settingsPager, id still holds R.id.settingsPager when the break lands.
    missingId: {
      id = R.id.appBarSettings;
      AppBarLayout appBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (appBarSettings == null) {
        break missingId;
      }

      // mainLayout is the root itself, found by a cast rather than a lookup. A root of any other
      // type throws ClassCastException here.
      CoordinatorLayout mainLayout = (CoordinatorLayout) rootView;

      id = R.id.settingsPager;
      ViewPager settingsPager = ViewBindings.findChildViewById(rootView, id);
      if (settingsPager == null) {
        break missingId;
      }

      id = R.id.settingsTab;
      TabLayout settingsTab = ViewBindings.findChildViewById(rootView, id);
      if (settingsTab == null) {
        break missingId;
      }

      id = R.id.toolBarSettings;
      Toolbar toolBarSettings = ViewBindings.findChildViewById(rootView, id);
      if (toolBarSettings == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((CoordinatorLayout) rootView, appBarSettings, mainLayout,
          settingsPager, settingsTab, toolBarSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
