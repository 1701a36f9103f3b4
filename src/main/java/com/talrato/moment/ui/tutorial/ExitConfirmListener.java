package com.talrato.moment.ui.tutorial;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * The "exit the app" question's OK: closes the tutorial and with it the app it was started for.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
  private final Activity activity;

  public ExitConfirmListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    activity.finish();
  }
}
