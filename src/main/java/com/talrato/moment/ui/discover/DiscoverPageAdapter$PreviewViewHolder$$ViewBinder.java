/*
 * Binds the preview and badge image views of a PreviewViewHolder by id from source and returns an
 * unbinder that nulls both fields. bind requires both views to exist in the source. unbind works
 * once, because it nulls its target after clearing, so a second call throws IllegalStateException.
 */
package com.talrato.moment.ui.discover;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class DiscoverPageAdapter$PreviewViewHolder$$ViewBinder<T extends DiscoverPageAdapter.PreviewViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    PreviewViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.preview = finder.castView(finder.findRequiredView(source, R.id.preview_imageview_icon, "field 'preview'"), R.id.preview_imageview_icon, "field 'preview'");
    target.badge = finder.castView(finder.findRequiredView(source, R.id.preview_imageview_badge, "field 'badge'"), R.id.preview_imageview_badge, "field 'badge'");
    return unbinder;
  }

  protected PreviewViewHolderUnbinder<T> createUnbinder(T target) {
    return new PreviewViewHolderUnbinder(target);
  }

  protected static class PreviewViewHolderUnbinder<T extends DiscoverPageAdapter.PreviewViewHolder> implements Unbinder {
    private T target;

    protected PreviewViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Clearing drops the holder's view references. Subclasses of the unbinder may override this to
     * clear more.
     */
    protected void clearFields(T target) {
      target.preview = null;
      target.badge = null;
    }
  }
}
