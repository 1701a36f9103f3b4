/*
 * Fills the five view fields of a MessagePage from a root view and clears them again on unbind.
 * Each lookup is required, so a layout missing one of the ids fails at binding time rather than
 * later with a null field.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.UserInputView;

public class MessagePage_ViewBinding implements Unbinder {
  private MessagePage target;

  public MessagePage_ViewBinding(MessagePage target, View source) {
    this.target = target;

    target.mMenuTrigger = Utils.findRequiredView(source, R.id.menu_trigger, "field 'mMenuTrigger'");
    // The typed lookups also check each view's class, so a mismatched widget type fails here
    // instead of at first use.
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", RecyclerView.class);
    target.mUserInputView = Utils.findRequiredViewAsType(source, R.id.user_input, "field 'mUserInputView'", UserInputView.class);
    target.mHideKeyboardView = Utils.findRequiredView(source, R.id.hide_keyboard_view, "field 'mHideKeyboardView'");
  }

  @Override
  public void unbind() {
    MessagePage target = this.target;
    // Unbinding twice throws; after the first call the target reference is dropped and all five
    // fields are null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMenuTrigger = null;
    target.mSwipeContainer = null;
    target.mListView = null;
    target.mUserInputView = null;
    target.mHideKeyboardView = null;
  }
}
