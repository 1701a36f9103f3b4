/*
 * Binds the base layout, the tab strip and the section container of a ShowroomPlacesViewHolder
 * from the source view by id, and nulls all three on unbind. Every lookup is required, so a
 * missing id or wrong widget class throws in the constructor, and a second unbind throws
 * IllegalStateException. showroomPlacesLayout is package-private in the holder, so this binding
 * has to stay in the same package.
 */
package com.talrato.moment.ui.profile.vh;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.TabLayout;

public class ShowroomPlacesViewHolder_ViewBinding implements Unbinder {
  private ShowroomPlacesViewHolder target;

  public ShowroomPlacesViewHolder_ViewBinding(ShowroomPlacesViewHolder target, View source) {
    this.target = target;

    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.base_layout, "field 'baseLayout'", RelativeLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    target.showroomPlacesLayout = Utils.findRequiredViewAsType(source, R.id.showroom_places_layout, "field 'showroomPlacesLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    ShowroomPlacesViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.baseLayout = null;
    target.tabLayout = null;
    target.showroomPlacesLayout = null;
  }
}
