/*
 * Finds the title view by resource id and stores it in the item's mTitle field, returning an
 * unbinder that later nulls that field. bind must run before the item uses mTitle, and the lookup
 * is required, so a missing title view fails during binding.
 */
package com.talrato.moment.ui.nav;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class NavigationItem$$ViewBinder<T extends NavigationItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder keeps the target so the field can be cleared later.
    ItemUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.navigation_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.navigation_title, "field 'mTitle'");
    return unbinder;
  }

  protected ItemUnbinder<T> createUnbinder(T target) {
    return new ItemUnbinder<>(target);
  }

  protected static class ItemUnbinder<T extends NavigationItem> implements Unbinder {
    private NavigationItem target;

    protected ItemUnbinder(NavigationItem target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Calling unbind twice throws, since the first call dropped the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(NavigationItem target) {
      target.mTitle = null;
    }
  }
}
