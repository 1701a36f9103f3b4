/*
 * Extends the base search-result binding with the two counter views of a collection result row.
 */
package com.talrato.moment.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.search.SearchPage$ResultViewHolder_ViewBinding;

public class SearchCollectionsPage$ResultViewHolder_ViewBinding extends SearchPage$ResultViewHolder_ViewBinding {
  private SearchCollectionsPage.ResultViewHolder target;

  public SearchCollectionsPage$ResultViewHolder_ViewBinding(SearchCollectionsPage.ResultViewHolder target, View source) {
    // The base binding resolves the shared fields first; this class keeps its own typed target for
    // the two extra fields.
    super(target, source);

    this.target = target;

    target.videoCount = Utils.findRequiredViewAsType(source, R.id.textview_video_count, "field 'videoCount'", TextView.class);
    target.collectCount = Utils.findRequiredViewAsType(source, R.id.textview_collect_count, "field 'collectCount'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchCollectionsPage.ResultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoCount = null;
    target.collectCount = null;

    // This class's own fields are cleared first and the base unbind runs last, the reverse of the
    // binding order.
    super.unbind();
  }
}
