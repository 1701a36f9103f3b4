/*
 * Binds PlacePickerActivity's seven views by resource id after the base LayerFragmentActivity
 * binding has bound its own views, and on unbind clears them before passing control back to the
 * base unbind. A second unbind throws because target is already cleared, and the base fields are
 * not touched then.
 */
package com.talrato.moment.ui.publish;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity_ViewBinding;
import com.talrato.moment.widget.CircleImageView;

public class PlacePickerActivity_ViewBinding extends LayerFragmentActivity_ViewBinding {
  private PlacePickerActivity target;

  public PlacePickerActivity_ViewBinding(PlacePickerActivity target, View source) {
    // The base binding runs first, so the activity's inherited view fields are set before these.
    super(target, source);

    this.target = target;

    // Each typed lookup throws if the layout lacks the id or holds a view of another class.
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    // mMapContainer and mLocationView are plain View fields, so only the view's presence is
    // checked.
    target.mMapContainer = Utils.findRequiredView(source, R.id.map_container, "field 'mMapContainer'");
    target.mThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.imageview_thumbnail, "field 'mThumbnailImageView'", CircleImageView.class);
    target.mLocationView = Utils.findRequiredView(source, R.id.location, "field 'mLocationView'");
    target.mLocationTextView = Utils.findRequiredViewAsType(source, R.id.textview_location, "field 'mLocationTextView'", TextView.class);
    target.mIconImageView = Utils.findRequiredViewAsType(source, R.id.imageview_icon, "field 'mIconImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    PlacePickerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail at the check above.
    this.target = null;

    target.mSwipeLayout = null;
    target.mListView = null;
    target.mMapContainer = null;
    target.mThumbnailImageView = null;
    target.mLocationView = null;
    target.mLocationTextView = null;
    target.mIconImageView = null;

    // The base unbind runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
