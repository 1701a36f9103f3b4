/*
 * Looks up every view of the profile header by resource id under one root view and stores each
 * into the matching field of a HeaderViewHolder, then clears those same fields on unbind. All
 * lookups run eagerly in the constructor, so a missing id or a view of the wrong class throws when
 * the binding is built, not later when the field is used. The binding keeps its target until
 * unbind runs once; a second unbind throws. Fields bound with findRequiredView keep the plain View
 * type, while the others are cast to the widget class passed in.
 */
package com.talrato.moment.ui.profile.vh;

import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.color.ColorCircleView;
import com.talrato.moment.widget.color.ColorIcon;
import com.talrato.moment.widget.color.ColorIconButton;

public class HeaderViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields this binding fills; set to null by unbind, which is how a repeated
   * unbind is detected.
   */
  private HeaderViewHolder target;

  /**
   * source must be the header's root view and every id below must exist beneath it; each quoted
   * field name is only used in the exception message when a lookup fails.
   */
  public HeaderViewHolder_ViewBinding(HeaderViewHolder target, View source) {
    this.target = target;

    target.coverLayout = Utils.findRequiredViewAsType(source, R.id.cover_layout, "field 'coverLayout'", RelativeLayout.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.coverVideo = Utils.findRequiredViewAsType(source, R.id.cover_video, "field 'coverVideo'", ScaleTypeVideoView.class);
    target.coverUploadingView = Utils.findRequiredView(source, R.id.cover_uploading_view, "field 'coverUploadingView'");
    target.coverProgressWheel = Utils.findRequiredViewAsType(source, R.id.cover_progress_wheel, "field 'coverProgressWheel'", ProgressWheel.class);
    target.poiColorIcon = Utils.findRequiredViewAsType(source, R.id.poi_color_icon, "field 'poiColorIcon'", ColorIcon.class);
    target.locationLayout = Utils.findRequiredViewAsType(source, R.id.location_layout, "field 'locationLayout'", RelativeLayout.class);
    target.locationText = Utils.findRequiredViewAsType(source, R.id.location_text, "field 'locationText'", TextView.class);
    // The field name differs from the id here: the lookup goes by avatar_image, so renaming the
    // field does not change which view is bound.
    target.avatarAnimImage = Utils.findRequiredViewAsType(source, R.id.avatar_image, "field 'avatarAnimImage'", FrameSequenceImageView.class);
    target.profilePhotoLayout = Utils.findRequiredViewAsType(source, R.id.profile_photo_layout, "field 'profilePhotoLayout'", RelativeLayout.class);
    target.profilePhotoImage = Utils.findRequiredViewAsType(source, R.id.profile_photo_image, "field 'profilePhotoImage'", ImageView.class);
    target.profilePhotoVideo = Utils.findRequiredViewAsType(source, R.id.profile_photo_video, "field 'profilePhotoVideo'", ScaleTypeVideoView.class);
    target.headshotUploadingView = Utils.findRequiredView(source, R.id.headshot_uploading_view, "field 'headshotUploadingView'");
    target.headshotProgressWheel = Utils.findRequiredViewAsType(source, R.id.headshot_progress_wheel, "field 'headshotProgressWheel'", ProgressWheel.class);
    target.editCoverImage = Utils.findRequiredViewAsType(source, R.id.edit_cover_image, "field 'editCoverImage'", ColorIcon.class);
    // These three count containers are bound as plain Views, so holder code can only use View
    // methods on them unless it casts.
    target.locationsView = Utils.findRequiredView(source, R.id.view_locations, "field 'locationsView'");
    target.followersView = Utils.findRequiredView(source, R.id.view_followers, "field 'followersView'");
    target.followingsView = Utils.findRequiredView(source, R.id.view_followings, "field 'followingsView'");
    // Each count and its title are separate TextViews, but followings has no title field bound,
    // unlike locations and followers.
    target.locations = Utils.findRequiredViewAsType(source, R.id.textview_count_locations, "field 'locations'", TextView.class);
    target.locationsTitle = Utils.findRequiredViewAsType(source, R.id.title_count_locations, "field 'locationsTitle'", TextView.class);
    target.followers = Utils.findRequiredViewAsType(source, R.id.textview_count_followers, "field 'followers'", TextView.class);
    target.followersTitle = Utils.findRequiredViewAsType(source, R.id.title_count_followers, "field 'followersTitle'", TextView.class);
    target.followings = Utils.findRequiredViewAsType(source, R.id.textview_count_followings, "field 'followings'", TextView.class);
    // Only action is typed as ColorIconButton; following and share are plain Views.
    target.action = Utils.findRequiredViewAsType(source, R.id.button_action, "field 'action'", ColorIconButton.class);
    target.following = Utils.findRequiredView(source, R.id.button_following, "field 'following'");
    target.share = Utils.findRequiredView(source, R.id.button_share, "field 'share'");
    target.expandColorView = Utils.findRequiredViewAsType(source, R.id.expand_color_view, "field 'expandColorView'", ColorCircleView.class);
    target.expand = Utils.findRequiredView(source, R.id.button_expand, "field 'expand'");
    target.changeColor = Utils.findRequiredView(source, R.id.button_change_color, "field 'changeColor'");
    target.colorView = Utils.findRequiredViewAsType(source, R.id.color_view, "field 'colorView'", ColorCircleView.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local before nulling the field, so the lines below can still reach
    // the holder after this binding has let go of it.
    HeaderViewHolder target = this.target;
    // Unbinding is one-shot: the first call nulls target, so any later call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled here, so after unbind any of them reads as null
    // on the holder.
    target.coverLayout = null;
    target.coverImage = null;
    target.coverVideo = null;
    target.coverUploadingView = null;
    target.coverProgressWheel = null;
    target.poiColorIcon = null;
    target.locationLayout = null;
    target.locationText = null;
    target.avatarAnimImage = null;
    target.profilePhotoLayout = null;
    target.profilePhotoImage = null;
    target.profilePhotoVideo = null;
    target.headshotUploadingView = null;
    target.headshotProgressWheel = null;
    target.editCoverImage = null;
    target.locationsView = null;
    target.followersView = null;
    target.followingsView = null;
    target.locations = null;
    target.locationsTitle = null;
    target.followers = null;
    target.followersTitle = null;
    target.followings = null;
    target.action = null;
    target.following = null;
    target.share = null;
    target.expandColorView = null;
    target.expand = null;
    target.changeColor = null;
    target.colorView = null;
  }
}
