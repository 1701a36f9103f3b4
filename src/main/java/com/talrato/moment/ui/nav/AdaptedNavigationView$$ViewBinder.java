/*
 * Finds the navigation header, item container, user icon, name and uid views by resource id and
 * stores each in the matching package-private field of the target. It returns an unbinder that
 * later nulls those same five fields. bind must run before the target touches any of them, and
 * every lookup is required, so a missing id fails during binding instead of later.
 */
package com.talrato.moment.ui.nav;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class AdaptedNavigationView$$ViewBinder<T extends AdaptedNavigationView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so it holds the target whose fields this method fills.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navigation_header, "field 'mHeaderView'");
    // The header stays a plain View, so it needs no cast, while the other four views are cast to
    // their fields' declared types.
    target.mHeaderView = view;
    view = finder.findRequiredView(source, R.id.navigation_items, "field 'mContainer'");
    target.mContainer = finder.castView(view, R.id.navigation_items, "field 'mContainer'");
    view = finder.findRequiredView(source, R.id.imageview_icon, "field 'mUserIcon'");
    target.mUserIcon = finder.castView(view, R.id.imageview_icon, "field 'mUserIcon'");
    view = finder.findRequiredView(source, R.id.textview_name, "field 'mUserName'");
    target.mUserName = finder.castView(view, R.id.textview_name, "field 'mUserName'");
    view = finder.findRequiredView(source, R.id.textview_uid, "field 'mUid'");
    target.mUid = finder.castView(view, R.id.textview_uid, "field 'mUid'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends AdaptedNavigationView> implements Unbinder {
    private AdaptedNavigationView target;

    protected ViewUnbinder(AdaptedNavigationView target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind call throws, because the first one already dropped the target reference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind set, so the views can be released while the target
     * object lives on.
     */
    protected void clearViews(AdaptedNavigationView target) {
      target.mHeaderView = null;
      target.mContainer = null;
      target.mUserIcon = null;
      target.mUserName = null;
      target.mUid = null;
    }
  }
}
