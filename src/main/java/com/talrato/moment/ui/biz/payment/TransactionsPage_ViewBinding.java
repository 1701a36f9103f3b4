/*
 * Binds a TransactionsPage's swipe-refresh container and list view by id from the inflated view,
 * and clears both on unbind.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;
import com.talrato.moment.widget.AppSwipeRefreshLayout;

public class TransactionsPage_ViewBinding implements Unbinder {
  private TransactionsPage target;

  public TransactionsPage_ViewBinding(TransactionsPage target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing or holds another view type, so the page's
    // layout must contain both views.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeRefreshLayout'", AppSwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TransactionsPage target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.listView = null;
  }
}
