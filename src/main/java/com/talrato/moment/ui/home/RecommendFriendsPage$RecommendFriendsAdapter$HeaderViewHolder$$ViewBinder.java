/*
 * Binds the header holder's one text view with ButterKnife: bind finds the required view by id in
 * source, casts it into the text field, and returns an unbinder that keeps the holder until unbind
 * sets text back to null.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class RecommendFriendsPage$RecommendFriendsAdapter$HeaderViewHolder$$ViewBinder<T extends RecommendFriendsPage.RecommendFriendsAdapter.HeaderViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    HeaderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.find_friends_header_textview_name, "field 'text'");
    target.text = finder.castView(view, R.id.find_friends_header_textview_name, "field 'text'");
    return unbinder;
  }

  protected HeaderUnbinder<T> createUnbinder(T target) {
    return new HeaderUnbinder<>(target);
  }

  protected static class HeaderUnbinder<T extends RecommendFriendsPage.RecommendFriendsAdapter.HeaderViewHolder> implements Unbinder {
    private T target;

    protected HeaderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks bindings already cleared, so a second unbind throws instead of
      // touching a released holder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.text = null;
    }
  }
}
