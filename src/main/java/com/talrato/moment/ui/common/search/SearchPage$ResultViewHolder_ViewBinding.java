/*
 * Fills a search result row holder's four view fields from its item view and clears them again on
 * unbind. The icon and badge lookups are optional, so a row layout may leave out those ids and the
 * fields stay null. The name and button lookups are required, so a layout without them makes
 * binding fail. The ResultViewHolder constructor and the adapter call methods on button without a
 * null check, so that id must exist.
 */
package com.talrato.moment.ui.common.search;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class SearchPage$ResultViewHolder_ViewBinding implements Unbinder {
  private SearchPage.ResultViewHolder target;

  public SearchPage$ResultViewHolder_ViewBinding(SearchPage.ResultViewHolder target, View source) {
    this.target = target;

    target.icon = Utils.findOptionalViewAsType(source, R.id.imageview, "field 'icon'", ImageView.class);
    target.badge = Utils.findOptionalViewAsType(source, R.id.imageview_badge, "field 'badge'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.textview, "field 'name'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", ImageButton.class);
  }

  @Override
  public void unbind() {
    SearchPage.ResultViewHolder target = this.target;
    // Unbinding is one-shot: the first call drops the target, and any later call throws instead of
    // nulling fields a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.badge = null;
    target.name = null;
    target.button = null;
  }
}
