/*
 * Binds the camera page's views by id, assigning each one to the matching field of the page. The
 * constructor fails through Utils.findRequiredView if a required view is absent. unbind nulls
 * every field and drops the page reference, so a second unbind throws.
 */
package com.talrato.moment.ui.avatar;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.capture.widget.CameraTextureView;

public class AvatarCameraPage_ViewBinding implements Unbinder {
  private AvatarCameraPage target;

  public AvatarCameraPage_ViewBinding(AvatarCameraPage target, View source) {
    this.target = target;

    // Each lookup checks the view's type; recordView and shotButton are plain Views with no type
    // check.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.textureView = Utils.findRequiredViewAsType(source, R.id.texture_view, "field 'textureView'", CameraTextureView.class);
    target.previewImage = Utils.findRequiredViewAsType(source, R.id.preview_image, "field 'previewImage'", ImageView.class);
    target.faceImageLayout = Utils.findRequiredViewAsType(source, R.id.face_image_layout, "field 'faceImageLayout'", RelativeLayout.class);
    target.faceImage = Utils.findRequiredViewAsType(source, R.id.face_image, "field 'faceImage'", ImageView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.flipButton = Utils.findRequiredViewAsType(source, R.id.button_flip, "field 'flipButton'", ImageView.class);
    target.openGalleryButton = Utils.findRequiredViewAsType(source, R.id.button_open_gallery, "field 'openGalleryButton'", ImageView.class);
    target.recordView = Utils.findRequiredView(source, R.id.record, "field 'recordView'");
    target.shotButton = Utils.findRequiredView(source, R.id.button_shot, "field 'shotButton'");
  }

  @Override
  public void unbind() {
    AvatarCameraPage target = this.target;
    // Clearing the page reference first makes unbind valid only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.textureView = null;
    target.previewImage = null;
    target.faceImageLayout = null;
    target.faceImage = null;
    target.progress = null;
    target.flipButton = null;
    target.openGalleryButton = null;
    target.recordView = null;
    target.shotButton = null;
  }
}
