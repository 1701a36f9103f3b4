/*
 * Looks up the activity's grid list and folder spinner by id after the parent binding has run. On
 * unbind it nulls both fields before letting the parent clear its own, and a second unbind throws
 * IllegalStateException because the first call already dropped the target reference.
 */
package com.talrato.moment.ui.gallery;

import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity_ViewBinding;

public class GalleryActivity_ViewBinding extends LayerFragmentActivity_ViewBinding {
  private GalleryActivity target;

  public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
    super(target, source);

    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner_nav, "field 'spinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    GalleryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.spinner = null;

    super.unbind();
  }
}
