/*
 * Binds the editor's list view to its field and returns an unbinder that clears it again. bind
 * gets the unbinder from the overridable createUnbinder before any lookup, so a subclass can
 * supply its own unbinder type. unbind nulls the field once and rejects any second call.
 */
package com.talrato.moment.widget.editor;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

public class VideoClipsEditor$$ViewBinder<T extends VideoClipsEditor> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        EditorUnbinder<T> editorUnbinder = createUnbinder(target);
        View view1;
        // findRequiredView fails with the given field description when the id is absent, so the
        // inflated layout must contain R.id.listview.
        view1 = finder.findRequiredView(source, R.id.listview, "field 'listView'");
        target.listView = finder.castView(view1, R.id.listview, "field 'listView'");
        return editorUnbinder;
    }

    protected EditorUnbinder<T> createUnbinder(T target) {
        return new EditorUnbinder<>(target);
    }

    protected static class EditorUnbinder<T extends VideoClipsEditor> implements Unbinder {

        private VideoClipsEditor editor;

        protected EditorUnbinder(VideoClipsEditor target) {
            this.editor = target;
        }

        @Override
        public final void unbind() {
            // editor is nulled after clearing, so it also serves as the already-unbound flag.
            if (editor == null) throw new IllegalStateException("Bindings already cleared.");
            clearBindings(editor);
            editor = null;
        }

        protected void clearBindings(VideoClipsEditor target) {
            target.listView = null;
        }
    }
}
