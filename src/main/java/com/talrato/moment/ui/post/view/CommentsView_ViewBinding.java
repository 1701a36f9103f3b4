/*
 * Looks up the comments page's seven views by id in the inflated source and stores them on the
 * CommentsView fields its code reads. unbind nulls all seven again, so the fields read null
 * afterwards.
 */
package com.talrato.moment.ui.post.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.ui.post.widget.PostInfoHeaderView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.UserInputView;

public class CommentsView_ViewBinding implements Unbinder {
  private CommentsView target;

  public CommentsView_ViewBinding(CommentsView target, View source) {
    this.target = target;

    target.headerView = Utils.findRequiredViewAsType(source, R.id.header_view, "field 'headerView'", PostInfoHeaderView.class);
    target.swipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeContainer'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
    target.userInputView = Utils.findRequiredViewAsType(source, R.id.user_input, "field 'userInputView'", UserInputView.class);
    // hideKeyboardView is a plain View, so findRequiredView is used and no cast is needed.
    target.hideKeyboardView = Utils.findRequiredView(source, R.id.hide_keyboard_view, "field 'hideKeyboardView'");
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'tagLayout'", LinearLayout.class);
    target.tagListView = Utils.findRequiredViewAsType(source, R.id.tag_list_view, "field 'tagListView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CommentsView target = this.target;
    // Only one unbind is allowed; because the target is cleared on the first call, a repeat call
    // fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerView = null;
    target.swipeContainer = null;
    target.listView = null;
    target.userInputView = null;
    target.hideKeyboardView = null;
    target.tagLayout = null;
    target.tagListView = null;

  }
}
