/*
 * Binds the background image, action icon and progress bar of one photo cell's holder, and returns
 * an unbinder that clears them. Each lookup finds the id under the source view and casts it to the
 * field's declared type. The unbinder keeps the holder until unbind, which nulls the three fields
 * and drops its own reference, so a repeated call throws.
 */
package com.talrato.moment.ui.studio.background;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder<T extends PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first, so it already holds the holder before any field is filled in.
    com.talrato.moment.ui.studio.background.PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder.PhotoViewHolder$$Unbinder<T> unbinder = createUnbinder(target);
    // The quoted string names the field in any lookup or cast error for this id.
    target.bg = finder.castView(finder.findRequiredView(source, R.id.imageview_bg, "field 'bg'"), R.id.imageview_bg, "field 'bg'");
    target.action = finder.castView(finder.findRequiredView(source, R.id.imageview_action, "field 'action'"), R.id.imageview_action, "field 'action'");
    target.progressBar = finder.castView(finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'"), R.id.progressbar, "field 'progressBar'");
    return unbinder;
  }

  protected com.talrato.moment.ui.studio.background.PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder.PhotoViewHolder$$Unbinder<T> createUnbinder(T target) {
    return new com.talrato.moment.ui.studio.background.PhotoListViewFragment$PanoramaPhotoAdapter$ViewHolder$$ViewBinder.PhotoViewHolder$$Unbinder<>(target);
  }

  protected static class PhotoViewHolder$$Unbinder<T extends PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder> implements Unbinder {
    private PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder target;

    protected PhotoViewHolder$$Unbinder(PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means this unbinder already ran, so a second call fails here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Clears the same three fields bind set, leaving the holder with no view references.
     */
    protected void clearFields(PhotoListViewFragment.PanoramaPhotoAdapter.ViewHolder target) {
      target.bg = null;
      target.action = null;
      target.progressBar = null;
    }
  }
}
