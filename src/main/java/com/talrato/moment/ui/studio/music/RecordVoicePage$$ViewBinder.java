/*
 * Binds three required views from a RecordVoicePage layout onto its fields and returns an unbinder
 * that clears them again. bind looks up each id with findRequiredView, casts it to the field's
 * type and assigns it. The returned ViewBinderUnbinder holds the page until unbind nulls those
 * same three fields.
 */
package com.talrato.moment.ui.studio.music;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;
import com.talrato.moment.widget.ProjectorView;

public class RecordVoicePage$$ViewBinder<T extends RecordVoicePage> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewBinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails on a missing id instead of returning null, so each of the three
    // fields is non-null after bind returns.
    view = finder.findRequiredView(source, R.id.projector_view, "field 'mProjectorView'");
    target.mProjectorView = finder.castView(view, R.id.projector_view, "field 'mProjectorView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'mProgressbar'");
    target.mProgressbar = finder.castView(view, R.id.progressbar, "field 'mProgressbar'");
    view = finder.findRequiredView(source, R.id.voice_record_page_button_record, "field 'mRecordButton'");
    target.mRecordButton = finder.castView(view, R.id.voice_record_page_button_record, "field 'mRecordButton'");
    return unbinder;
  }

  protected ViewBinderUnbinder<T> createUnbinder(T target) {
    return new ViewBinderUnbinder<>(target);
  }

  protected static class ViewBinderUnbinder<T extends RecordVoicePage> implements Unbinder {
    /**
     * Null once unbind has run; this is what marks the bindings as cleared.
     */
    private RecordVoicePage target;

    protected ViewBinderUnbinder(RecordVoicePage target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the first one nulls target after clearing the views.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(RecordVoicePage target) {
      target.mProjectorView = null;
      target.mProgressbar = null;
      target.mRecordButton = null;
    }
  }
}
