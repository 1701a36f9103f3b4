/*
 * Binds the tag result holder's icon and title views from the item view, after the base binding
 * has bound its own fields, and clears them again on unbind. Both lookups are required, so an item
 * layout without either id fails when the holder is built. The binding can be undone once; a
 * second unbind throws because the stored target is already null.
 */
package com.talrato.moment.ui.search;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.search.SearchPage$ResultViewHolder_ViewBinding;

public class SearchPlaceTagsPage$ResultViewHolder_ViewBinding extends SearchPage$ResultViewHolder_ViewBinding {
  private SearchPlaceTagsPage.ResultViewHolder target;

  public SearchPlaceTagsPage$ResultViewHolder_ViewBinding(SearchPlaceTagsPage.ResultViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.imageview, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.textview, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchPlaceTagsPage.ResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;

    // Own fields are cleared first, then the base binding clears the fields it bound, the reverse
    // of construction order.
    super.unbind();
  }
}
