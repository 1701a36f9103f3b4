/*
 * Populates the view fields of a TextEditorPage from an inflated layout and later clears them
 * again. bind looks up each required view by its resource id, casts it to the field's declared
 * type and assigns it directly to the target's package-private field. It returns the unbinder from
 * createUnbinder, whose unbind nulls the same nine fields. unbind can run only once per bind,
 * because it forgets the target after clearing.
 */
package com.talrato.moment.ui.studio;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.AspectRatioLayout;
import com.talrato.moment.widget.SubtitleEditText;

public class TextEditorPage$$ViewBinder<T extends TextEditorPage> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    PageUnbinder<T> unbinder = createUnbinder(target);
    Object view;
    view = finder.findRequiredView(source, R.id.ar_container, "field 'mAspectRatioContainer'");
    target.mAspectRatioContainer = (AspectRatioLayout) finder.castView((View) view, R.id.ar_container, "field 'mAspectRatioContainer'");
    view = finder.findRequiredView(source, R.id.text_editor_edittext, "field 'mEditText'");
    target.mEditText = (SubtitleEditText) finder.castView((View) view, R.id.text_editor_edittext, "field 'mEditText'");
    view = finder.findRequiredView(source, R.id.text_editor_toolbox, "field 'mToolbox'");
    target.mToolbox = (ViewGroup) finder.castView((View) view, R.id.text_editor_toolbox, "field 'mToolbox'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_clear, "field 'mClearImageView'");
    target.mClearImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_clear, "field 'mClearImageView'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_font, "field 'mFontImageView'");
    target.mFontImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_font, "field 'mFontImageView'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_alignment, "field 'mAlignmentImageView'");
    target.mAlignmentImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_alignment, "field 'mAlignmentImageView'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_size, "field 'mSizeImageView'");
    target.mSizeImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_size, "field 'mSizeImageView'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_color, "field 'mColorImageView'");
    target.mColorImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_color, "field 'mColorImageView'");
    view = finder.findRequiredView(source, R.id.text_editor_imageview_done, "field 'mDoneImageView'");
    target.mDoneImageView = (ImageView) finder.castView((View) view, R.id.text_editor_imageview_done, "field 'mDoneImageView'");
    return unbinder;
  }

  /**
   * Subclasses can override this to return a PageUnbinder that clears extra fields through
   * clearViews.
   */
  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  /**
   * Holds the page between bind and unbind; a null target means the bindings were already
   * released.
   */
  protected static class PageUnbinder<T extends TextEditorPage> implements Unbinder {
    private TextEditorPage target;

    protected PageUnbinder(TextEditorPage target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call finds target null and throws instead of clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Must null every field that bind assigns, so the page keeps no views after its layout is
     * gone.
     */
    protected void clearViews(TextEditorPage target) {
      target.mAspectRatioContainer = null;
      target.mEditText = null;
      target.mToolbox = null;
      target.mClearImageView = null;
      target.mFontImageView = null;
      target.mAlignmentImageView = null;
      target.mSizeImageView = null;
      target.mColorImageView = null;
      target.mDoneImageView = null;
    }
  }
}
