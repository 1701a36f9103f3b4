/*
 * Binds the four views of a user result cell, the avatar, the name, the uid and the trailing
 * image, into a SearchUserViewHolder. bind returns an unbinder that keeps the holder until unbind,
 * which nulls every bound field and then drops the holder, so unbinding twice throws
 * IllegalStateException.
 */
package com.talrato.moment.ui.discover;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverSearchPage$SearchUserViewHolder$$ViewBinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchUserViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    SearchUserViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Every id is required: a cell layout missing any of the four views makes bind fail rather
    // than leave a field null.
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'userIcon'");
    target.userIcon = finder.castView(view, R.id.imageview_icon, "field 'userIcon'");
    view = finder.findRequiredView(source, R.id.discover_search_user_cell_textview_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.discover_search_user_cell_textview_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.discover_search_user_cell_textview_uid, "field 'userUid'");
    target.userUid = finder.castView(view, R.id.discover_search_user_cell_textview_uid, "field 'userUid'");
    view = finder.findRequiredView(source, R.id.discover_search_user_next, "field 'nextImage'");
    target.nextImage = finder.castView(view, R.id.discover_search_user_next, "field 'nextImage'");
    return unbinder;
  }

  protected SearchUserViewHolderUnbinder<T> createUnbinder(T target) {
    return new SearchUserViewHolderUnbinder<>(target);
  }

  protected static class SearchUserViewHolderUnbinder<T extends com.talrato.moment.ui.discover.DiscoverSearchPage.SearchUserViewHolder> implements Unbinder {
    private T target;

    protected SearchUserViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }

    /**
     * Clears the same four fields bind assigned; keep the two lists in step.
     */
    protected void unbindViews(T target) {
      target.userIcon = null;
      target.userName = null;
      target.userUid = null;
      target.nextImage = null;
    }
  }
}
