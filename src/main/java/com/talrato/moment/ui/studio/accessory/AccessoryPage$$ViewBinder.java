/*
 * Binds the four views that AccessoryPage marks with @BindView, after the parent tab page binder
 * has bound its own fields, and nulls them again on unbind. bind reuses the unbinder the parent
 * creates. That unbinder is an AccessoryPageUnbinder because createUnbinder is overridden here.
 * Each lookup goes through findRequiredView, so a layout that lacks one of these ids makes binding
 * fail with a message naming the field.
 */
package com.talrato.moment.ui.studio.accessory;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.ui.sticker.StickerPackageTabPage$$ViewBinder;
import com.talrato.moment.widget.ProjectorView;

public class AccessoryPage$$ViewBinder<T extends AccessoryPage> extends StickerPackageTabPage$$ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The cast depends on super.bind getting its unbinder from createUnbinder, which this
        // class overrides to return the subclass.
        AccessoryPage$$ViewBinder.AccessoryPageUnbinder unbinder = (AccessoryPage$$ViewBinder.AccessoryPageUnbinder)super.bind(finder, target, source);
        // castView checks the found view against the field type, so a view of another class under
        // this id fails here rather than later when it is used.
        target.mProjectorView = (ProjectorView)((ProjectorView)finder.castView((View)finder.findRequiredView(source, R.id.projector_view, "field \'mProjectorView\'"), R.id.projector_view, "field \'mProjectorView\'"));
        target.mDisplayMask = (View)finder.findRequiredView(source, R.id.display_mask, "field \'mDisplayMask\'");
        target.mMarketButton = (ImageButton)((ImageButton)finder.castView((View)finder.findRequiredView(source, R.id.button_market, "field \'mMarketButton\'"), R.id.button_market, "field \'mMarketButton\'"));
        target.mMarketIndicateViewStub = (ViewStub)((ViewStub)finder.castView((View)finder.findRequiredView(source, R.id.market_indicate, "field \'mMarketIndicateViewStub\'"), R.id.market_indicate, "field \'mMarketIndicateViewStub\'"));
        return unbinder;
    }

    @Override
    protected AccessoryPage$$ViewBinder.AccessoryPageUnbinder<T> createUnbinder(T target) {
        return new AccessoryPage$$ViewBinder.AccessoryPageUnbinder<>(target);
    }

    protected static class AccessoryPageUnbinder<T extends AccessoryPage> extends StickerPackageTabPage$$ViewBinder.TabPageUnbinder<T> {
        protected AccessoryPageUnbinder(T target) {
            super(target);
        }

        @Override
        protected void unbindViews(T target) {
            // The parent clears its own fields first. After this call every view field of the page
            // is null, so code that runs after unbinding must not use them.
            super.unbindViews(target);
            target.mProjectorView = null;
            target.mDisplayMask = null;
            target.mMarketButton = null;
            target.mMarketIndicateViewStub = null;
        }
    }
}
