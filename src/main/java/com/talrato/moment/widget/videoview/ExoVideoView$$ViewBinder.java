/*
 * Extends the base binding with the texture view. bind calls super.bind, which builds an
 * ExoVideoViewUnbinder through the overridden createUnbinder, then adds surfaceView; the unbinder
 * clears the base views first and then surfaceView.
 */
package com.talrato.moment.widget.videoview;

import android.view.TextureView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.talrato.moment.R;

public class ExoVideoView$$ViewBinder<T extends ExoVideoView> extends BaseVideoView$$ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // This cast holds only because createUnbinder below is overridden, so super.bind builds
        // this subtype.
        ExoVideoViewUnbinder<T> exoVideoViewUnbinder=(ExoVideoView$$ViewBinder.ExoVideoViewUnbinder<T>)super.bind(finder,target,source);
        View view;
        // The lookup is optional, so the layout may lack the texture view; resetState checks
        // surfaceView for null for this reason.
        view = finder.findOptionalView(source, R.id.textureview, null);
        target.surfaceView = finder.castView(view, R.id.textureview, "field 'surfaceView'");
        return exoVideoViewUnbinder;
    }

    @Override
    protected ExoVideoViewUnbinder<T> createUnbinder(T target) {
        return new ExoVideoViewUnbinder<>(target);
    }

    protected static class ExoVideoViewUnbinder<T extends ExoVideoView> extends VideoViewUnbinder<T> {

        protected ExoVideoViewUnbinder(T target) {
            super(target);
        }

        @Override
        protected void clearBindings(T target) {
            super.clearBindings(target);
            target.surfaceView = null;
        }
    }
}
