/*
 * Binds the website page's text field and done button into that page's fields, and returns an
 * unbinder that sets both back to null. bind resolves each view by id and casts it, so a missing
 * or mistyped view fails during the bind. An unbinder is single-use: its first unbind clears the
 * fields and drops the target, and any later call throws.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class LinkAddWebsitePage$$ViewBinder<T extends LinkAddWebsitePage> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder keeps the target so that unbind can later clear the same two fields.
        WebsitePageUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.edittext, "field 'mEditText'");
        target.mEditText = finder.castView(view, R.id.edittext, "field 'mEditText'");
        view = finder.findRequiredView(source, R.id.button_website_done, "field 'mDoneButton'");
        target.mDoneButton = finder.castView(view, R.id.button_website_done, "field 'mDoneButton'");
        return unbinder;
    }

    protected WebsitePageUnbinder<T> createUnbinder(T target) {
        return new WebsitePageUnbinder<T>(target);
    }

    protected static class WebsitePageUnbinder<T extends LinkAddWebsitePage> implements Unbinder {
        private LinkAddWebsitePage target;

        protected WebsitePageUnbinder(LinkAddWebsitePage target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            target = null;
        }

        /**
         * This is protected so that a subclass can clear its own extra bindings as well.
         */
        protected void releaseViews(LinkAddWebsitePage target) {
            target.mEditText = null;
            target.mDoneButton = null;
        }
    }
}
