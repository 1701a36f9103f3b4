/*
 * Binds the four views of the post-picking page from a layout source into that page's fields, and
 * returns an unbinder that later sets them back to null. bind looks up each view by id with
 * findRequiredView and then casts it with castView. The quoted field description is the text the
 * finder reports when a view is missing or has the wrong type. createUnbinder is a protected hook,
 * so a subclass can return its own unbinder. Each unbinder can release its target only once.
 */
package com.talrato.moment.ui.publish.link;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class LinkAddPostPage$$ViewBinder<T extends LinkAddPostPage> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder keeps its own reference to the target, so it can clear these same fields
        // later without being given the target again.
        PageUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.textview_title, "field 'mTitleTextView'");
        target.mTitleTextView = finder.castView(view, R.id.textview_title, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeContainer'");
        target.mSwipeContainer = finder.castView(view, R.id.swipe_container, "field 'mSwipeContainer'");
        view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.listview, "field 'mListView'");
        view = finder.findRequiredView(source, R.id.warning_message_view, "field 'mWarningMessageView'");
        target.mWarningMessageView = finder.castView(view, R.id.warning_message_view, "field 'mWarningMessageView'");
        return unbinder;
    }

    protected PageUnbinder<T> createUnbinder(T target) {
        return new PageUnbinder<T>(target);
    }

    protected static class PageUnbinder<T extends LinkAddPostPage> implements Unbinder {
        private LinkAddPostPage target;

        protected PageUnbinder(LinkAddPostPage target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is set to null at the end of unbind, so a second call fails here instead
            // of clearing an already released page.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            releaseViews(target);
            target = null;
        }

        /**
         * This is protected so that a subclass can also null the extra fields it binds, after
         * calling this method.
         */
        protected void releaseViews(LinkAddPostPage target) {
            target.mTitleTextView = null;
            target.mSwipeContainer = null;
            target.mListView = null;
            target.mWarningMessageView = null;
        }
    }
}
