/*
 * Binds the list, loading and warning-message views of a PhotoListViewFragment from a source view,
 * and returns an unbinder that nulls them again. bind looks up each required id through the Finder
 * and stores the view on the target. The unbinder holds the fragment until unbind, which clears
 * the three fields and forgets the fragment.
 */
package com.talrato.moment.ui.studio.background;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class PhotoListViewFragment$$ViewBinder<T extends PhotoListViewFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    com.talrato.moment.ui.studio.background.PhotoListViewFragment$$ViewBinder.PhotoListViewFragment$$Unbinder<T> unbinder = createUnbinder(target);
    target.mListView = finder.castView(finder.findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    // The loading view is stored as a plain View, so unlike the other two lookups it is not cast.
    target.mLoadingView = finder.findRequiredView(source, R.id.loading, "field 'mLoadingView'");
    target.mWarningMessageView = finder.castView(finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'"), R.id.warning_message_view, "field 'mWarningMessageView'");
    return unbinder;
  }

  protected com.talrato.moment.ui.studio.background.PhotoListViewFragment$$ViewBinder.PhotoListViewFragment$$Unbinder<T> createUnbinder(T target) {
    return new com.talrato.moment.ui.studio.background.PhotoListViewFragment$$ViewBinder.PhotoListViewFragment$$Unbinder<>(target);
  }

  protected static class PhotoListViewFragment$$Unbinder<T extends PhotoListViewFragment> implements Unbinder {
    private PhotoListViewFragment target;

    protected PhotoListViewFragment$$Unbinder(PhotoListViewFragment target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Because the first call nulls target, a second unbind on the same unbinder throws rather
      // than clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Clears exactly the three fields that bind set, so the fragment keeps no view references
     * after unbinding.
     */
    protected void clearFields(PhotoListViewFragment target) {
      target.mListView = null;
      target.mLoadingView = null;
      target.mWarningMessageView = null;
    }
  }
}
