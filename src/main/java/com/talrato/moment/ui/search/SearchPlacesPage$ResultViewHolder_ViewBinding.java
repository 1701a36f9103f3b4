/*
 * Binds the place result holder's address text and pop-in icon from the item view, after the base
 * binding has bound its own fields. The address lookup is required, while the pop-in icon uses an
 * optional lookup and is left null when icon_popin is absent. unbind clears both fields once;
 * calling it again throws.
 */
package com.talrato.moment.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.search.SearchPage$ResultViewHolder_ViewBinding;

public class SearchPlacesPage$ResultViewHolder_ViewBinding extends SearchPage$ResultViewHolder_ViewBinding {
  private SearchPlacesPage.ResultViewHolder target;

  public SearchPlacesPage$ResultViewHolder_ViewBinding(SearchPlacesPage.ResultViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.address = Utils.findRequiredViewAsType(source, R.id.textview_address, "field 'address'", TextView.class);
    target.popinIcon = Utils.findOptionalViewAsType(source, R.id.icon_popin, "field 'popinIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    SearchPlacesPage.ResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.address = null;
    target.popinIcon = null;

    super.unbind();
  }
}
