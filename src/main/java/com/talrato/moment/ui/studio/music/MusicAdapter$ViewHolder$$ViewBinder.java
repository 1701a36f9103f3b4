/*
 * Connects a MusicAdapter.ViewHolder to the views of its cell layout through Butter Knife. bind
 * finds five views by resource id in the source, casts each one to its field's type and stores it
 * on the holder. It then returns an unbinder that keeps the holder until unbind clears those same
 * five fields.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class MusicAdapter$ViewHolder$$ViewBinder<T extends MusicAdapter.ViewHolder> implements ViewBinder<T> {
  /**
   * Each view is required, so a layout without one of these ids makes the finder throw, with the
   * quoted field name in its message, instead of leaving that field null.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    HolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.music_cell_imageview_icon, "field 'icon'");
    target.icon = finder.castView(view, R.id.music_cell_imageview_icon, "field 'icon'");
    view = finder.findRequiredView(source, R.id.music_cell_textview_name, "field 'name'");
    target.name = finder.castView(view, R.id.music_cell_textview_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.music_cell_checkbox_mute, "field 'mute'");
    target.mute = finder.castView(view, R.id.music_cell_checkbox_mute, "field 'mute'");
    view = finder.findRequiredView(source, R.id.music_cell_button_download, "field 'download'");
    target.download = finder.castView(view, R.id.music_cell_button_download, "field 'download'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressWheel'");
    target.progressWheel = finder.castView(view, R.id.progressbar, "field 'progressWheel'");
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can return its own unbinder type.
   */
  protected HolderUnbinder<T> createUnbinder(T target) {
    return new HolderUnbinder<>(target);
  }

  protected static class HolderUnbinder<T extends MusicAdapter.ViewHolder> implements Unbinder {
    private MusicAdapter.ViewHolder target;

    protected HolderUnbinder(MusicAdapter.ViewHolder target) {
      this.target = target;
    }

    /**
     * This works only once per bind: a second call finds target already null and throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * This must null the same five fields that bind sets, so a field added to the holder needs a
     * line here as well as in bind.
     */
    protected void clearViews(MusicAdapter.ViewHolder target) {
      target.icon = null;
      target.name = null;
      target.mute = null;
      target.download = null;
      target.progressWheel = null;
    }
  }
}
