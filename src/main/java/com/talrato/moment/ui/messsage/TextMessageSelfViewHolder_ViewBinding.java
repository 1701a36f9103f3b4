/*
 * Butter Knife binding for the sent-message holder. The constructor finds the progress bar, text
 * and alert views by id inside the row and stores them in the holder. unbind clears those fields,
 * and it can run only once per binding.
 */
package com.talrato.moment.ui.messsage;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class TextMessageSelfViewHolder_ViewBinding implements Unbinder {
  private TextMessageSelfViewHolder target;

  public TextMessageSelfViewHolder_ViewBinding(TextMessageSelfViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another class; the quoted
    // field name appears in that error.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.textview_text, "field 'text'", TextView.class);
    target.alert = Utils.findRequiredViewAsType(source, R.id.imageview_alert, "field 'alert'", ImageView.class);
  }

  @Override
  public void unbind() {
    TextMessageSelfViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.text = null;
    target.alert = null;
  }
}
