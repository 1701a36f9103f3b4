/*
 * Looks up the dialog's cancel button and progress wheel in the given view tree and stores them in
 * the target's fields. unbind clears both fields and the target reference, so a second unbind
 * throws.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class LoadingProgressDialog_ViewBinding implements Unbinder {
  private LoadingProgressDialog target;

  public LoadingProgressDialog_ViewBinding(LoadingProgressDialog target, View source) {
    this.target = target;

    // A view that is missing or of another type makes the lookup throw instead of leaving the
    // field null.
    target.mCancelButton = Utils.findRequiredViewAsType(source, R.id.loading_button_cancel, "field 'mCancelButton'", Button.class);
    target.mWheel = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'mWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    LoadingProgressDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCancelButton = null;
    target.mWheel = null;
  }
}
