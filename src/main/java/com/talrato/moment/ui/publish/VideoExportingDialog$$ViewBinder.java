/*
 * Binds a VideoExportingDialog's status text, percentage text and progress bar, and returns an
 * unbinder that clears them. bind looks up each view by id in the source through the Finder, casts
 * it to the field's type and stores it on the dialog. Fields are usable only after bind, and the
 * unbinder releases them once; a second unbind throws because it has already let go of the dialog.
 */
package com.talrato.moment.ui.publish;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.talrato.moment.R;

// Generated code from Butter Knife. Do not modify!
public class VideoExportingDialog$$ViewBinder<T extends VideoExportingDialog> implements ViewBinder<T> {
  /**
   * Each view is required, so a layout without one of these ids fails here with the quoted field
   * name instead of leaving a null field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created first so it holds the dialog before any field is written.
    ExportingUnbinder<T> unbinder = createUnbinder(target);
    target.mStatusTextView = finder.castView(finder.<View>findRequiredView(source, R.id.exporting_textview_status, "field 'mStatusTextView'"), R.id.exporting_textview_status, "field 'mStatusTextView'");
    target.mPercentageTextView = finder.castView(finder.<View>findRequiredView(source, R.id.exporting_textview_percentage, "field 'mPercentageTextView'"), R.id.exporting_textview_percentage, "field 'mPercentageTextView'");
    target.mProgressBar = finder.castView(finder.<View>findRequiredView(source, R.id.progressbar, "field 'mProgressBar'"), R.id.progressbar, "field 'mProgressBar'");
    return unbinder;
  }

  /**
   * Overridable so a subclass can supply an unbinder that also clears fields of its own.
   */
  protected ExportingUnbinder<T> createUnbinder(T target) {
    return new ExportingUnbinder<T>(target);
  }

  protected static class ExportingUnbinder<T extends VideoExportingDialog> implements Unbinder {
    private VideoExportingDialog dialog;

    protected ExportingUnbinder(VideoExportingDialog target) {
      this.dialog = target;
    }

    /**
     * Nulling dialog after the first call is what makes a repeated unbind throw instead of
     * clearing a released dialog.
     */
    @Override public final void unbind() {
      if (dialog == null) throw new IllegalStateException("Bindings already cleared.");
      clearBindings(dialog);
      dialog = null;
    }

    /**
     * Clears the same three fields bind set, so the dialog stops holding its views.
     */
    protected void clearBindings(VideoExportingDialog target) {
      target.mStatusTextView = null;
      target.mPercentageTextView = null;
      target.mProgressBar = null;
    }
  }
}
