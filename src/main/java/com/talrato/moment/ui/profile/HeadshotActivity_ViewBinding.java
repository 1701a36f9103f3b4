/*
 * Fills the five HeadshotActivity view fields: the root swipe layout, the moving content frame,
 * the close button, the image and the video view. Each field is filled by finding its id in the
 * source view and casting it to the field type. Each lookup is required, so an absent or wrongly
 * typed view fails while binding rather than later. unbind() drops the target and nulls all five
 * fields. A second call throws IllegalStateException because target is already null.
 */
package com.talrato.moment.ui.profile;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.ScaleTypeVideoView;
import com.talrato.moment.widget.easyview.FreeLayout;

public class HeadshotActivity_ViewBinding implements Unbinder {
  private HeadshotActivity target;

  public HeadshotActivity_ViewBinding(HeadshotActivity target, View source) {
    this.target = target;

    target.freeLayout = Utils.findRequiredViewAsType(source, R.id.free_layout, "field 'freeLayout'", FreeLayout.class);
    target.viewLayout = Utils.findRequiredViewAsType(source, R.id.view_layout, "field 'viewLayout'", FrameLayout.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.button_close, "field 'mCloseButton'", ImageButton.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'mImageView'", ImageView.class);
    target.mVideoView = Utils.findRequiredViewAsType(source, R.id.videoview, "field 'mVideoView'", ScaleTypeVideoView.class);
  }

  @Override
  public void unbind() {
    HeadshotActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.freeLayout = null;
    target.viewLayout = null;
    target.mCloseButton = null;
    target.mImageView = null;
    target.mVideoView = null;
  }
}
