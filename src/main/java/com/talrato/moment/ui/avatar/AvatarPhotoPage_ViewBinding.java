/*
 * Assigns AvatarPhotoPage's three bound view fields from a root view and nulls them again on
 * unbind. Each lookup fails if the id is missing or the view has another type.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.HorizontalBrightnessBar;

public class AvatarPhotoPage_ViewBinding implements Unbinder {
  private AvatarPhotoPage target;

  public AvatarPhotoPage_ViewBinding(AvatarPhotoPage target, View source) {
    this.target = target;

    target.faceImageLayout = Utils.findRequiredViewAsType(source, R.id.face_image_layout, "field 'faceImageLayout'", RelativeLayout.class);
    target.faceImage = Utils.findRequiredViewAsType(source, R.id.face_image, "field 'faceImage'", ImageView.class);
    target.brightnessBar = Utils.findRequiredViewAsType(source, R.id.brightness_bar, "field 'brightnessBar'", HorizontalBrightnessBar.class);
  }

  @Override
  public void unbind() {
    AvatarPhotoPage target = this.target;
    // target is nulled on the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faceImageLayout = null;
    target.faceImage = null;
    target.brightnessBar = null;
  }
}
