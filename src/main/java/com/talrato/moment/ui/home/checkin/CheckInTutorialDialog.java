/*
 * Full-screen translucent dialog showing the check-in tutorial layout. Only its positive button
 * closes it, which dismisses the dialog and then runs the optional callback.
 */
package com.talrato.moment.ui.home.checkin;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;

public class CheckInTutorialDialog extends Dialog {

  private static final String TAG = CheckInTutorialDialog.class.getSimpleName();
  @BindView(R.id.btn_positive) Button positiveButton;

  public CheckInTutorialDialog(Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);
    setContentView(R.layout.checkin_tutorial_dialog);
    ButterKnife.bind(this);
    // With both touch-outside and back cancelling turned off, the positive button is the only way
    // to close it.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    positiveButton.setOnClickListener(v -> this.onPositiveClicked(v));
  }

  private void onPositiveClicked(View view) {
    dismiss();
    if (callback != null) callback.call();
  }

  /**
   * Optional; set it before show, because a click with no callback only dismisses.
   */
  private Action callback;

  public void setCallback(Action callback) {
    this.callback = callback;
  }
}
