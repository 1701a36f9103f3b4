/*
 * Binds the list views of a PublishTargetPickerPage and returns an unbinder that clears them
 * again. bind looks up each view by id in the source through the Finder, casts it and stores it
 * straight into the page's field. The page must not read those fields before bind has run. The
 * returned unbinder nulls the same fields once; a second unbind throws.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

// Generated code from Butter Knife. Do not modify!
public class PublishTargetPickerPage$$ViewBinder<T extends PublishTargetPickerPage> implements ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field, and the quoted text names the field in that failure.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so it holds the page before any field is written.
    PageUnbinder<T> unbinder = createUnbinder(target);
    target.mTargetListView = finder.castView(finder.<View>findRequiredView(source, R.id.target_listview, "field 'mTargetListView'"), R.id.target_listview, "field 'mTargetListView'");
    target.mSwipeContainer = finder.castView(finder.<View>findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'"), R.id.swipe_container, "field 'mSwipeContainer'");
    target.mListView = finder.castView(finder.<View>findRequiredView(source, R.id.listview, "field 'mListView'"), R.id.listview, "field 'mListView'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can return an unbinder that also clears its own extra fields.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<T>(target);
  }

  protected static class PageUnbinder<T extends PublishTargetPickerPage> implements Unbinder {
    private PublishTargetPickerPage page;

    protected PageUnbinder(PublishTargetPickerPage target) {
      this.page = target;
    }

    /**
     * Setting page to null after the first call is what makes a later call throw instead of
     * clearing a page that was already released.
     */
    @Override public final void unbind() {
      if (page == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(page);
      page = null;
    }

    /**
     * Clears exactly the fields that bind set, so the page stops holding on to its views.
     */
    protected void clearBindings(PublishTargetPickerPage target) {
      target.mTargetListView = null;
      target.mSwipeContainer = null;
      target.mListView = null;
    }
  }
}
