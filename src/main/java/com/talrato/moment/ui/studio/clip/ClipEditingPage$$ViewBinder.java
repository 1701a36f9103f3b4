/*
 * Binds the clip editing page's view fields to views looked up by resource id, and returns an
 * unbinder that later nulls those fields. bind asks the Finder for each required view and casts
 * the projector and editor views to their widget types. The unbinder keeps a reference to the page
 * until unbind clears all five fields, so a second unbind call throws.
 */
package com.talrato.moment.ui.studio.clip;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProjectorView;
import com.talrato.moment.widget.editor.VideoClipsEditor;

public class ClipEditingPage$$ViewBinder<T extends ClipEditingPage> implements ViewBinder<T> {
  @Override 
  public Unbinder bind(Finder finder, T page, Object source) {
    // The unbinder is made before any lookup, and createUnbinder is a protected hook that a
    // subclass can override to supply its own unbinder.
    PageUnbinder<T> unbinder = createUnbinder(page);
    page.mProjectorView = finder.<ProjectorView>castView((View) finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'"), R.id.projector_view, "field 'mProjectorView'");
    page.mDisplayMask = (View) finder.findRequiredView(source, R.id.display_mask, "field 'mDisplayMask'");
    page.mTrashcanPanel = (View) finder.findRequiredView(source, R.id.clip_editing_trashcan_panel, "field 'mTrashcanPanel'");
    page.mPromptView = (View) finder.findRequiredView(source, R.id.clip_editing_imageview_prompt, "field 'mPromptView'");
    page.mEditor = finder.<VideoClipsEditor>castView((View) finder.findRequiredView(source, R.id.clip_editor, "field 'mEditor'"), R.id.clip_editor, "field 'mEditor'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T page) {
    return new PageUnbinder<>(page);
  }
  
  protected static class PageUnbinder<T extends ClipEditingPage> implements Unbinder {
    private ClipEditingPage page;

    protected PageUnbinder(ClipEditingPage page) {
      this.page = page;
    }
    
    @Override 
    public final void unbind() {
      // A null page means unbind has already run, so a repeated call fails loudly rather than
      // doing nothing.
      if (page == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(page);
      page = null;
    }

    /**
     * Nulls exactly the fields that bind assigned, so the page no longer holds references to views
     * from the released layout.
     */
    protected void clearViews(ClipEditingPage page) {
      page.mProjectorView = null;
      page.mDisplayMask = null;
      page.mTrashcanPanel = null;
      page.mPromptView = null;
      page.mEditor = null;
    }
  }
}
