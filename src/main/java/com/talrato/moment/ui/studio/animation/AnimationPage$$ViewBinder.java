/*
 * Binds the animation page's own views on top of those its sticker-tab parent binds, and clears
 * them again on unbind. bind first lets the parent bind its views and build the unbinder, then
 * looks up six more views. Unbinding runs the parent's cleanup before nulling the same six fields.
 */
package com.talrato.moment.ui.studio.animation;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.ui.sticker.StickerPackageTabPage$$ViewBinder;
import com.talrato.moment.widget.AdaptedRecyclerView;

public class AnimationPage$$ViewBinder<T extends AnimationPage> extends StickerPackageTabPage$$ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T pg, Object source) {
    // The cast holds because the parent gets its unbinder through createUnbinder, which this class
    // overrides to return a PageUnbinder.
    PageUnbinder unbinder = (PageUnbinder) super.bind(finder, pg, source);
    // findRequiredView throws an exception naming the field when the id is missing from the
    // layout, so every id bound here must exist in the inflated page.
    pg.mFaceEditView = finder.findRequiredView(source, R.id.face_edit, "field 'mFaceEditView'");
    // castView converts the found view to the field's declared type, here ImageButton.
    pg.mEditButton = finder.castView(finder.findRequiredView(source, R.id.face_button_edit, "field 'mEditButton'"),
                                     R.id.face_button_edit, "field 'mEditButton'");
    pg.mFaceListView = finder.castView(finder.findRequiredView(source, R.id.face_listview, "field 'mFaceListView'"),
                                           R.id.face_listview, "field 'mFaceListView'");
    pg.mDownMask = finder.castView(finder.findRequiredView(source, R.id.animation_page_down_mask, "field 'mDownMask'"),
                                      R.id.animation_page_down_mask, "field 'mDownMask'");
    pg.mMarketButton = finder.castView(finder.findRequiredView(source, R.id.button_market, "field 'mMarketButton'"),
                                       R.id.button_market, "field 'mMarketButton'");
    pg.mMarketIndicateViewStub = finder.castView(finder.findRequiredView(source, R.id.market_indicate, "field 'mMarketIndicateViewStub'"),
                                                 R.id.market_indicate, "field 'mMarketIndicateViewStub'");
    return unbinder;
  }

  @Override protected AnimationPage$$ViewBinder.PageUnbinder<T> createUnbinder(T pg) {
    return new PageUnbinder<>(pg);
  }

  protected static class PageUnbinder<T extends AnimationPage> extends StickerPackageTabPage$$ViewBinder.TabPageUnbinder<T> {

    protected PageUnbinder(T pg) {
      super(pg);
    }

    /**
     * The parent's fields are cleared first, then these six, so the unbound page keeps no
     * references to its views.
     */
    @Override protected void unbindPage(T pg) {
      super.unbindPage(pg);
      pg.mFaceEditView = null;
      pg.mEditButton = null;
      pg.mFaceListView = null;
      pg.mDownMask = null;
      pg.mMarketButton = null;
      pg.mMarketIndicateViewStub = null;
    }

  }
}
