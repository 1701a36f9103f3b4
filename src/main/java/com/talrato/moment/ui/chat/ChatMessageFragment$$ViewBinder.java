/*
 * Binds three required views of a ChatMessageFragment into its fields by id: the swipe container,
 * the list and the user input view. It returns an unbinder that clears all three. Each lookup
 * passes the field name, so a missing view is reported by name.
 */
package com.talrato.moment.ui.chat;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class ChatMessageFragment$$ViewBinder<T extends ChatMessageFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ChatMessageFragmentUnbinder<T> unbinder = createUnbinder(target);
    target.mSwipeContainer = finder.castView(finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'"), R.id.swipe_container, "field 'mSwipeContainer'");
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    target.mUserInputView = finder.castView(finder.findRequiredView(source, R.id.user_input, "field 'mUserInputView'"), R.id.user_input, "field 'mUserInputView'");
    return unbinder;
  }

  protected ChatMessageFragmentUnbinder<T> createUnbinder(T target) {
    return new ChatMessageFragmentUnbinder(target);
  }

  protected static class ChatMessageFragmentUnbinder<T extends ChatMessageFragment> implements Unbinder {
    private T target;

    protected ChatMessageFragmentUnbinder(T target) {
      this.target = target;
    }

    /**
     * unbind may run once. It clears the fields through clearFields, a hook subclasses can extend,
     * then nulls target so a repeat call throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    protected void clearFields(T target) {
      target.mSwipeContainer = null;
      target.mListView = null;
      target.mUserInputView = null;
    }
  }
}
