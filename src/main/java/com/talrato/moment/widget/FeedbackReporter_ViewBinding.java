/*
 * Fills the three view fields of a feedback reporter from a source view, failing if an id is
 * missing or has the wrong type; unbind sets them back to null.
 */
package com.talrato.moment.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class FeedbackReporter_ViewBinding implements Unbinder {
  private FeedbackReporter target;

  public FeedbackReporter_ViewBinding(FeedbackReporter target, View source) {
    this.target = target;

    target.editText = Utils.findRequiredViewAsType(source, R.id.edittext, "field 'editText'", EditText.class);
    target.cancelButton = Utils.findRequiredViewAsType(source, R.id.button_cancel, "field 'cancelButton'", Button.class);
    target.sendButton = Utils.findRequiredViewAsType(source, R.id.button_send, "field 'sendButton'", Button.class);
  }

  @Override
  public void unbind() {
    FeedbackReporter target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.cancelButton = null;
    target.sendButton = null;
  }
}
