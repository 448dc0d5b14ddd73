/*
 * Binds the activity_stage layout, whose root is a RelativeLayout, into typed fields for its
 * toolbar, info image, stage list and top panel with its text. The inflate overloads create the
 * tree and pass the root to bind. bind resolves each required child by id in a fixed order and
 * either builds the binding or throws for the first id it cannot find. The private constructor
 * only stores what bind found, so all fields are non-null once a binding exists.
 */
package belvarel.vitaly.electrotests.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import belvarel.vitaly.electrotests.R;

public final class ActivityStageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppBarLayout appBarStage;

  @NonNull
  public final ImageView infoImage;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final RecyclerView stageList;

  @NonNull
  public final Toolbar toolBarStage;

  @NonNull
  public final RelativeLayout topStagePanel;

  @NonNull
  public final TextView topStageText;

  private ActivityStageBinding(@NonNull RelativeLayout rootView,
      @NonNull AppBarLayout appBarStage, @NonNull ImageView infoImage,
      @NonNull RelativeLayout mainLayout, @NonNull RecyclerView stageList,
      @NonNull Toolbar toolBarStage, @NonNull RelativeLayout topStagePanel,
      @NonNull TextView topStageText) {
    this.rootView = rootView;
    this.appBarStage = appBarStage;
    this.infoImage = infoImage;
    this.mainLayout = mainLayout;
    this.stageList = stageList;
    this.toolBarStage = toolBarStage;
    this.topStagePanel = topStagePanel;
    this.topStageText = topStageText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container-derived layout params and stays unattached, for
    // example for use with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets inflate return the layout's root rather than the
    // parent. The parent still supplies layout params, and addView below performs the optional
    // attach. A true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_stage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStageBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    // If infoImage is missing, the appBarStage check has already passed, then id is set to
    // R.id.infoImage and the break carries that value to the error path.
    missingId: {
      id = R.id.appBarStage;
      AppBarLayout appBarStage = ViewBindings.findChildViewById(rootView, id);
      if (appBarStage == null) {
        break missingId;
      }

      id = R.id.infoImage;
      ImageView infoImage = ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      // mainLayout needs no lookup because it is the root. The cast throws ClassCastException if a
      // root of another type is passed in.
      RelativeLayout mainLayout = (RelativeLayout) rootView;

      id = R.id.stageList;
      RecyclerView stageList = ViewBindings.findChildViewById(rootView, id);
      if (stageList == null) {
        break missingId;
      }

      id = R.id.toolBarStage;
      Toolbar toolBarStage = ViewBindings.findChildViewById(rootView, id);
      if (toolBarStage == null) {
        break missingId;
      }

      id = R.id.topStagePanel;
      RelativeLayout topStagePanel = ViewBindings.findChildViewById(rootView, id);
      if (topStagePanel == null) {
        break missingId;
      }

      id = R.id.topStageText;
      TextView topStageText = ViewBindings.findChildViewById(rootView, id);
      if (topStageText == null) {
        break missingId;
      }

      // rootView is cast a second time here for the root field, so getRoot and mainLayout return
      // the same object.
      return new ActivityStageBinding((RelativeLayout) rootView, appBarStage, infoImage,
          mainLayout, stageList, toolBarStage, topStagePanel, topStageText);
    }
    // getResourceName yields the package:type/entry form, which makes the exception name the
    // missing view readably.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
