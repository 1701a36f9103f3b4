/*
 * Binds the view fields of a StickerPage to the views with matching ids in a source, and returns
 * an unbinder that nulls those fields again. bind looks up each required view through the Finder
 * and casts it when the field has a narrower type. It then returns the PageUnbinder made by
 * createUnbinder. Subclasses can override createUnbinder and clearViews to handle further fields.
 */
package com.talrato.moment.ui.sticker;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class StickerPage$$ViewBinder<T extends StickerPage> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so it holds the target that the lookups below
    // fill in.
    PageUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails when the id is absent from the source, and the quoted field name goes
    // into its error message.
    view = finder.findRequiredView(source, R.id.view_action, "field 'mActionView'");
    target.mActionView = view;
    view = finder.findRequiredView(source, R.id.action_textview, "field 'mActionTextView'");
    target.mActionTextView = finder.castView(view, R.id.action_textview, "field 'mActionTextView'");
    view = finder.findRequiredView(source, R.id.predownload, "field 'mPredownloadView'");
    target.mPredownloadView = view;
    view = finder.findRequiredView(source, R.id.imageview_predownload, "field 'mImageViewPredownload'");
    target.mImageViewPredownload = finder.castView(view, R.id.imageview_predownload, "field 'mImageViewPredownload'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progressbar, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.button_sticker_switch, "field 'mSwitchButton'");
    target.mSwitchButton = finder.castView(view, R.id.button_sticker_switch, "field 'mSwitchButton'");
    return unbinder;
  }

  protected PageUnbinder<T> createUnbinder(T target) {
    return new PageUnbinder<>(target);
  }

  protected static class PageUnbinder<T extends StickerPage> implements Unbinder {
    private StickerPage target;
    protected PageUnbinder(StickerPage target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // unbind works once: the target is nulled after clearing, so a second call reaches this
      // throw.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Lists the same seven fields that bind sets, so both methods must change together when a
     * bound field is added or removed.
     */
    protected void clearViews(StickerPage target) {
      target.mActionView = null;
      target.mActionTextView = null;
      target.mPredownloadView = null;
      target.mImageViewPredownload = null;
      target.mProgressBar = null;
      target.mListView = null;
      target.mSwitchButton = null;
    }
  }
}
