/*
 * Binds the nineteen view fields of HomeMapPage from a source view, after the superclass binding
 * has run for the same target. Every lookup is required, so a layout lacking any of these ids
 * fails while the binding is constructed. unbind nulls the same fields and then delegates to
 * super.unbind. Subclass fields are therefore released before whatever the base binding holds.
 */
package com.talrato.moment.ui.home;

import android.support.rastermill.FrameSequenceImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.airbnb.lottie.LottieAnimationView;
import com.talrato.moment.R;
import com.talrato.moment.map.BaseMapPage_ViewBinding;
import com.talrato.moment.ui.home.view.MapStoryPicker;

public class HomeMapPage_ViewBinding extends BaseMapPage_ViewBinding {
  private HomeMapPage target;

  public HomeMapPage_ViewBinding(HomeMapPage target, View source) {
    // The superclass binding runs before this.target is set, so its fields are bound first. This
    // class keeps its own HomeMapPage-typed reference to the target.
    super(target, source);
    this.target = target;

    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", FrameLayout.class);
    // Unlike the typed lookups, findRequiredView returns a plain View with no class check, so
    // these fields accept any view class the layout puts at that id.
    target.profileLayout = Utils.findRequiredView(source, R.id.profile_layout, "field 'profileLayout'");
    target.discoverLayout = Utils.findRequiredView(source, R.id.discover_layout, "field 'discoverLayout'");
    target.addPostLayout = Utils.findRequiredView(source, R.id.add_post_layout, "field 'addPostLayout'");
    target.checkinLayout = Utils.findRequiredView(source, R.id.checkin_layout, "field 'checkinLayout'");
    target.notiLayout = Utils.findRequiredView(source, R.id.noti_layout, "field 'notiLayout'");
    target.gradientBgView = Utils.findRequiredView(source, R.id.gradient_bg, "field 'gradientBgView'");
    target.uploadView = Utils.findRequiredView(source, R.id.view_upload, "field 'uploadView'");
    target.categoriesImageView = Utils.findRequiredViewAsType(source, R.id.iv_categories, "field 'categoriesImageView'", ImageView.class);
    target.storyPicker = Utils.findRequiredViewAsType(source, R.id.story_picker, "field 'storyPicker'", MapStoryPicker.class);
    target.searchView = Utils.findRequiredView(source, R.id.view_search, "field 'searchView'");
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.iv_profile, "field 'profileImageView'", ImageView.class);
    // FrameSequenceImageView and the two LottieAnimationView lookups are checked by class. The
    // layout's views for these ids must be those types or their subclasses.
    target.cloudImageView = Utils.findRequiredViewAsType(source, R.id.cloud_imageview, "field 'cloudImageView'", FrameSequenceImageView.class);
    target.notifImageView = Utils.findRequiredViewAsType(source, R.id.iv_notif, "field 'notifImageView'", ImageView.class);
    target.notifAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_notif, "field 'notifAnimationView'", LottieAnimationView.class);
    target.checkInAnimationView = Utils.findRequiredViewAsType(source, R.id.animation_checkin, "field 'checkInAnimationView'", LottieAnimationView.class);
    target.checkInImageView = Utils.findRequiredView(source, R.id.iv_checkin, "field 'checkInImageView'");
    target.gpsVelocityTextView = Utils.findRequiredViewAsType(source, R.id.tv_gps_velocity, "field 'gpsVelocityTextView'", TextView.class);
    target.preloadingImageView = Utils.findRequiredViewAsType(source, R.id.iv_preloading, "field 'preloadingImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeMapPage target = this.target;
    // Throwing on a repeated unbind also keeps super.unbind from running twice for the same
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomLayout = null;
    target.profileLayout = null;
    target.discoverLayout = null;
    target.addPostLayout = null;
    target.checkinLayout = null;
    target.notiLayout = null;
    target.gradientBgView = null;
    target.uploadView = null;
    target.categoriesImageView = null;
    target.storyPicker = null;
    target.searchView = null;
    target.profileImageView = null;
    target.cloudImageView = null;
    target.notifImageView = null;
    target.notifAnimationView = null;
    target.checkInAnimationView = null;
    target.checkInImageView = null;
    target.gpsVelocityTextView = null;
    target.preloadingImageView = null;

    // Base-class bindings are released last, after every field above has been cleared.
    super.unbind();
  }
}
