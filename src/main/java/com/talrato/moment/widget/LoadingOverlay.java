package com.talrato.moment.widget;

import android.content.Context;

/**
 * The older pages' loading cover: LoadingDialog's spinner over the screen until it is dismissed.
 */
public class LoadingOverlay {

  public static void show(Context context) {
    LoadingDialog.show(context);
  }

  public static void dismiss() {
    LoadingDialog.dismiss();
  }

  public static void hide() {
    dismiss();
  }
}
