/*
 * Binds and unbinds the three views of a gallery thumbnail cell. The constructor looks up the
 * record overlay, the thumbnail image and the duration label by id in the cell view and stores
 * them on the holder. unbind() sets them back to null, and a second unbind() throws because the
 * stored holder reference was already dropped.
 */
package com.talrato.moment.ui.gallery;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class GalleryActivity$ThumbnailViewHolder_ViewBinding implements Unbinder {
  private GalleryActivity.ThumbnailViewHolder target;

  public GalleryActivity$ThumbnailViewHolder_ViewBinding(GalleryActivity.ThumbnailViewHolder target, View source) {
    this.target = target;

    target.record = Utils.findRequiredView(source, R.id.record_view, "field 'record'");
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'thumbnail'", ImageView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.textview, "field 'duration'", TextView.class);
  }

  @Override
  public void unbind() {
    GalleryActivity.ThumbnailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.record = null;
    target.thumbnail = null;
    target.duration = null;
  }
}
