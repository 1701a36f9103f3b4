/*
 * Binds the three image views of a single preview cell into a PreviewViewHolder, and returns an
 * unbinder that later clears them. Each field is resolved by id with findRequiredView and cast
 * with castView, so a missing view or a view of the wrong type fails during the bind. A holder's
 * unbinder works only once: after clearing the views it drops its stored holder, and any later
 * call throws.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class LinkAddPostPage$PostAdapter$PreviewViewHolder$$ViewBinder<T extends LinkAddPostPage.PostAdapter.PreviewViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created first and holds the holder reference that unbind needs later on.
        PreviewViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.preview_imageview_icon, "field 'preview'");
        target.preview = finder.castView(view, R.id.preview_imageview_icon, "field 'preview'");
        view = finder.findRequiredView(source, R.id.preview_imageview_badge, "field 'badge'");
        target.badge = finder.castView(view, R.id.preview_imageview_badge, "field 'badge'");
        view = finder.findRequiredView(source, R.id.preview_imageview_selected, "field 'selected'");
        target.selected = finder.castView(view, R.id.preview_imageview_selected, "field 'selected'");
        return unbinder;
    }

    protected PreviewViewHolderUnbinder<T> createUnbinder(T target) {
        return new PreviewViewHolderUnbinder<T>(target);
    }

    protected static class PreviewViewHolderUnbinder<T extends LinkAddPostPage.PostAdapter.PreviewViewHolder> implements Unbinder {
        private LinkAddPostPage.PostAdapter.PreviewViewHolder target;

        protected PreviewViewHolderUnbinder(LinkAddPostPage.PostAdapter.PreviewViewHolder target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            target = null;
        }

        /**
         * This clears exactly the three fields that bind set, so the holder no longer references
         * views after unbinding.
         */
        protected void releaseViews(LinkAddPostPage.PostAdapter.PreviewViewHolder target) {
            target.preview = null;
            target.badge = null;
            target.selected = null;
        }
    }
}
