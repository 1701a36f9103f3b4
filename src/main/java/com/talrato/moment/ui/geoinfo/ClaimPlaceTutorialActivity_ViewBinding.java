/*
 * Fills the activity's eight @BindView fields from the inflated view tree and clears them on
 * unbind. Each lookup fetches the view by id and checks its type, so a missing id or wrong view
 * class fails in the constructor, not later at use.
 */
package com.talrato.moment.ui.geoinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.talrato.moment.R;
import com.talrato.moment.widget.AppImageButton;

public class ClaimPlaceTutorialActivity_ViewBinding implements Unbinder {
  private ClaimPlaceTutorialActivity target;

  public ClaimPlaceTutorialActivity_ViewBinding(ClaimPlaceTutorialActivity target, View source) {
    this.target = target;

    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", AppImageButton.class);
    target.activityTitle = Utils.findRequiredViewAsType(source, R.id.activity_title, "field 'activityTitle'", TextView.class);
    target.tutorialLayout = Utils.findRequiredViewAsType(source, R.id.tutorial_layout, "field 'tutorialLayout'", RelativeLayout.class);
    target.tutorialGallery = Utils.findRequiredViewAsType(source, R.id.tutorial_gallery, "field 'tutorialGallery'", RtlViewPager.class);
    target.dotImage1 = Utils.findRequiredViewAsType(source, R.id.dot_image_1, "field 'dotImage1'", ImageView.class);
    target.dotImage2 = Utils.findRequiredViewAsType(source, R.id.dot_image_2, "field 'dotImage2'", ImageView.class);
    target.dotImage3 = Utils.findRequiredViewAsType(source, R.id.dot_image_3, "field 'dotImage3'", ImageView.class);
    target.tutorialFinishButton = Utils.findRequiredViewAsType(source, R.id.tutorial_finish_button, "field 'tutorialFinishButton'", TextView.class);
  }

  @Override
  public void unbind() {
    ClaimPlaceTutorialActivity target = this.target;
    // Allows only one unbind; a second call throws because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the activity's views be released once it is finished with
    // them.
    target.backButton = null;
    target.activityTitle = null;
    target.tutorialLayout = null;
    target.tutorialGallery = null;
    target.dotImage1 = null;
    target.dotImage2 = null;
    target.dotImage3 = null;
    target.tutorialFinishButton = null;
  }
}
