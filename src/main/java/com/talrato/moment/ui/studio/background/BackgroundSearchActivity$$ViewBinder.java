/*
 * Binds the swipe container and list view of a BackgroundSearchActivity to its fields after the
 * parent binder has bound the inherited ones, and clears them on unbind. The parent's unbinder is
 * cast to Unbinder2, which works because createUnbinder is overridden here so the parent builds
 * that subclass.
 */
package com.talrato.moment.ui.studio.background;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;

public class BackgroundSearchActivity$$ViewBinder<T extends BackgroundSearchActivity> extends LayerFragmentActivity$$ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
      Unbinder2 unbinder = (Unbinder2) super.bind(finder, target, source);

      target.mSwipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefreshLayout'"), R.id.swipe_container, "field 'mSwipeRefreshLayout'");
      target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");

    return unbinder;
  }

  @Override
  protected Unbinder2<T> createUnbinder(T target) { return new Unbinder2<T>(target); }

  protected static class Unbinder2<T extends BackgroundSearchActivity> extends BaseActivityUnbinder<T> {
    protected Unbinder2(T target) { super(target); }
      @Override
      protected void unbind(T target) {
          // The parent's fields are released first, then the two bound here.
          super.unbind(target);

          target.mSwipeRefreshLayout = null;
          target.mListView = null;
      }
  }
}
