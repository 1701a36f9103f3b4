/*
 * Binds the four views shared by the video views (preview image, buffering image, progress bar and
 * unavailable overlay) and returns an unbinder that nulls them. The unbinder is made through the
 * overridable createUnbinder before any lookup, which lets ExoVideoView$$ViewBinder call
 * super.bind and cast the result to its own unbinder type. All four lookups are required, so any
 * layout used with this binder must contain each id.
 */
package com.talrato.moment.widget.videoview;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class BaseVideoView$$ViewBinder<T extends BaseVideoView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        VideoViewUnbinder<T> videoViewUnbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.imageview_preview, "field 'preview'");
        target.preview = finder.castView(view, R.id.imageview_preview, "field 'preview'");
        view = finder.findRequiredView(source, R.id.imageview_buffering, "field 'bufferingImageView'");
        target.bufferingImageView = finder.castView(view, R.id.imageview_buffering, "field 'bufferingImageView'");
        view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.view_unavailable, "field 'unavailable'");
        // The overlay field is a plain View, so it needs no cast.
        target.unavailable = view;
        return videoViewUnbinder;
    }

    /**
     * Overrides must return the same unbinder subtype that their bind casts the super result to.
     */
    protected VideoViewUnbinder<T> createUnbinder(T target) {
        return new VideoViewUnbinder<>(target);
    }

    protected static class VideoViewUnbinder<T extends BaseVideoView> implements Unbinder {

        private T target;

        protected VideoViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // target is nulled after clearing, so a second unbind throws instead of clearing
            // twice.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            clearBindings(target);
            target = null;
        }

        /**
         * Subclasses add their own fields by overriding this and calling super first.
         */
        protected void clearBindings(T target) {
            target.preview = null;
            target.bufferingImageView = null;
            target.progressBar = null;
            target.unavailable = null;
        }
    }
}
