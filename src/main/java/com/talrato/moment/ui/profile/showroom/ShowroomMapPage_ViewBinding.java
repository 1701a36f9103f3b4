/*
 * ButterKnife binding for ShowroomMapPage. The superclass binding runs first, then the three
 * save-button views are looked up by id as required views of the stated types. unbind clears those
 * fields before delegating, and a second unbind throws IllegalStateException.
 */
package com.talrato.moment.ui.profile.showroom;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.map.BaseMapPage_ViewBinding;

public class ShowroomMapPage_ViewBinding extends BaseMapPage_ViewBinding {
  private ShowroomMapPage target;

  public ShowroomMapPage_ViewBinding(ShowroomMapPage target, View source) {
    super(target, source);

    this.target = target;

    target.collectionButtonLayout = Utils.findRequiredViewAsType(source, R.id.collection_button_layout, "field 'collectionButtonLayout'", RelativeLayout.class);
    target.saveIcon = Utils.findRequiredViewAsType(source, R.id.save_icon, "field 'saveIcon'", ImageView.class);
    target.saveText = Utils.findRequiredViewAsType(source, R.id.save_text, "field 'saveText'", TextView.class);
  }

  @Override
  public void unbind() {
    ShowroomMapPage target = this.target;
    // A null target means unbind already ran, so calling it twice fails instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.collectionButtonLayout = null;
    target.saveIcon = null;
    target.saveText = null;

    // The base class's bindings are cleared after this page's own fields.
    super.unbind();
  }
}
