/*
 * Binds SavedCollectionsPage's four view fields from the source view, each looked up by id and
 * cast to its declared type. unbind sets them back to null.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.easyview.FreeLayout;

public class SavedCollectionsPage_ViewBinding implements Unbinder {
  private SavedCollectionsPage target;

  /**
   * findRequiredViewAsType throws unless the source view holds each id with the expected type.
   */
  public SavedCollectionsPage_ViewBinding(SavedCollectionsPage target, View source) {
    this.target = target;

    target.collectionsLayout = Utils.findRequiredViewAsType(source, R.id.collections_layout, "field 'collectionsLayout'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", ScrollView.class);
    target.itemLayout = Utils.findRequiredViewAsType(source, R.id.item_layout, "field 'itemLayout'", FreeLayout.class);
    target.collectionsList = Utils.findRequiredViewAsType(source, R.id.collections_listview, "field 'collectionsList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SavedCollectionsPage target = this.target;
    // target is cleared after the first unbind, so a second call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionsLayout = null;
    target.scrollView = null;
    target.itemLayout = null;
    target.collectionsList = null;
  }
}
