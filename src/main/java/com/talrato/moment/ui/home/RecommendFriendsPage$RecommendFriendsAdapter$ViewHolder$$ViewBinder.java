/*
 * Binds the seven views of one recommended-user row with ButterKnife: headshot, badge, name, uid
 * text, follow button, nested list view and match-type text. bind finds each required view by id
 * in source, casts it into the matching field in that order, and returns an unbinder; unbind later
 * nulls the same seven fields once, and a second call throws.
 */
package com.talrato.moment.ui.home;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class RecommendFriendsPage$RecommendFriendsAdapter$ViewHolder$$ViewBinder<T extends RecommendFriendsPage.RecommendFriendsAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted field name is what
    // that failure reports.
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'headshot'");
    target.headshot = finder.castView(view, R.id.imageview_icon, "field 'headshot'");
    view = finder.findRequiredView(source, R.id.user_imageview_badge, "field 'badge'");
    target.badge = finder.castView(view, R.id.user_imageview_badge, "field 'badge'");
    view = finder.findRequiredView(source, R.id.textview_name, "field 'name'");
    target.name = finder.castView(view, R.id.textview_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.textview_uid, "field 'uid'");
    target.uid = finder.castView(view, R.id.textview_uid, "field 'uid'");
    view = finder.findRequiredView(source, R.id.user_button_action, "field 'action'");
    target.action = finder.castView(view, R.id.user_button_action, "field 'action'");
    // Within a row, the listview id is the nested feed grid, separate from the page list that the
    // page binder finds by the same id in its own view.
    view = finder.findRequiredView(source, R.id.listview, "field 'listView'");
    target.listView = finder.castView(view, R.id.listview, "field 'listView'");
    view = finder.findRequiredView(source, R.id.recommend_friend_textview_type, "field 'type'");
    target.type = finder.castView(view, R.id.recommend_friend_textview_type, "field 'type'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  protected static class ViewHolderUnbinder<T extends RecommendFriendsPage.RecommendFriendsAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Must name the same fields as bind so that no row view stays referenced after unbinding.
     */
    protected void clearViews(T target) {
      target.headshot = null;
      target.badge = null;
      target.name = null;
      target.uid = null;
      target.action = null;
      target.listView = null;
      target.type = null;
    }
  }
}
