/*
 * Binds the required listview view of a ChatFragment into its mListView field and returns an
 * unbinder that later sets that field back to null. bind looks the view up in source, casts it,
 * and returns the object from createUnbinder, which subclasses may override.
 */
package com.talrato.moment.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class ChatFragment$$ViewBinder<T extends ChatFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ChatFragmentUnbinder<T> unbinder = createUnbinder(target);
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    return unbinder;
  }

  protected ChatFragmentUnbinder<T> createUnbinder(T target) {
    return new ChatFragmentUnbinder(target);
  }

  protected static class ChatFragmentUnbinder<T extends ChatFragment> implements Unbinder {
    private T target;

    protected ChatFragmentUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      // Nulling target makes any second unbind call fail fast.
      target = null;
    }

    protected void clearFields(T target) {
      target.mListView = null;
    }
  }
}
