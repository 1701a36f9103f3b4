/*
 * Fills the view fields of a framyer search result holder from the row's root view once the parent
 * binding has bound its own fields. unbind clears those fields and then calls the parent's unbind.
 */
package com.talrato.moment.ui.search;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.common.search.SearchPage$ResultViewHolder_ViewBinding;
import com.talrato.moment.widget.StoryIconView;
import com.talrato.moment.widget.color.ColorIcon;

public class SearchFramyersPage$ResultViewHolder_ViewBinding extends SearchPage$ResultViewHolder_ViewBinding {
  private SearchFramyersPage.ResultViewHolder target;

  public SearchFramyersPage$ResultViewHolder_ViewBinding(SearchFramyersPage.ResultViewHolder target,
      View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing from the row's layout, and the quoted text names the
    // field in that error.
    target.following = Utils.findRequiredView(source, R.id.view_following, "field 'following'");
    target.nickName = Utils.findRequiredViewAsType(source, R.id.textview_name, "field 'nickName'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.story_icon, "field 'icon'", StoryIconView.class);
    target.bizColorIcon = Utils.findRequiredViewAsType(source, R.id.biz_color_icon, "field 'bizColorIcon'", ColorIcon.class);
  }

  @Override
  public void unbind() {
    SearchFramyersPage.ResultViewHolder target = this.target;
    // A second unbind call throws, because target is cleared to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.following = null;
    target.nickName = null;
    target.icon = null;
    target.bizColorIcon = null;

    super.unbind();
  }
}
