/*
 * Binds PostThumbnailView's two image views by id and fails if either is missing or not an
 * ImageView. unbind nulls them, and a second unbind throws because the first one clears the target
 * reference.
 */
package com.talrato.moment.ui.post.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PostThumbnailView_ViewBinding implements Unbinder {
  private PostThumbnailView target;

  public PostThumbnailView_ViewBinding(PostThumbnailView target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'imageView'", ImageView.class);
    target.badge = Utils.findRequiredViewAsType(source, R.id.badge, "field 'badge'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostThumbnailView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.badge = null;
  }
}
