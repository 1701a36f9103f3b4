package com.talrato.moment.ui.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.talrato.moment.TalratoActivity;

/**
 * The tutorial's last button: starts the app's main activity and closes the tutorial, so Back
 * does not return to it.
 */
public class StartClickListener implements View.OnClickListener {
  private final Activity activity;

  public StartClickListener(Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity, TalratoActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.finish();
  }
}
