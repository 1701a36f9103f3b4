/*
 * Binds this screen's preview image, eyeline mask image and OK button onto the activity's fields
 * after the base binder has done its own binding. It returns an unbinder that later clears them.
 * Both directions handle the base class first, then these three fields.
 */
package com.talrato.moment.ui.studio.face;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragmentActivity$$ViewBinder;

public class FacePreviewActivity$$ViewBinder<T extends FacePreviewActivity> extends LayerFragmentActivity$$ViewBinder<T> {
    @Override public Unbinder bind(Finder finder, T target, Object source) {
        // The cast holds because the base bind gets its unbinder through createUnbinder, which
        // this class overrides to return a ViewUnbinder.
        ViewUnbinder unbinder = (ViewUnbinder)super.bind(finder, target, source);

        View view;
        // A missing required view fails the lookup at once, with the quoted field description in
        // the message.
        view = finder.findRequiredView(source, R.id.face_preview, "field 'mPreview'");
        target.mPreview = finder.castView(view, R.id.face_preview, "field 'mPreview'");
        view = finder.findRequiredView(source, R.id.face_imageview_eyeline_mask, "field 'mEyelineMaskView'");
        target.mEyelineMaskView = finder.castView(view, R.id.face_imageview_eyeline_mask, "field 'mEyelineMaskView'");
        view = finder.findRequiredView(source, R.id.face_preview_button_ok, "field 'mOkButton'");
        target.mOkButton = finder.castView(view, R.id.face_preview_button_ok, "field 'mOkButton'");

        return unbinder;
    }

    @Override protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    protected static class ViewUnbinder<T extends FacePreviewActivity> extends LayerFragmentActivity$$ViewBinder.BaseActivityUnbinder<T> {
        protected ViewUnbinder(T target) {
            super(target);
        }

        @Override protected void unbind(T target) {
            super.unbind(target);

            // Clearing the fields drops the activity's references to its views.
            target.mPreview = null;
            target.mEyelineMaskView = null;
            target.mOkButton = null;
        }
    }
}
