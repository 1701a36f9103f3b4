package com.talrato.moment.util;

import android.app.Activity;
import android.content.Intent;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.Action;

/**
 * The older pages' account helpers: whether the account is registered (has an email to sign in
 * with, unlike a guest's device account), and sharing the app.
 */
public class AccountUtil {

  public static boolean isRegistered() {
    return !UserUtils.isAnonymous();
  }

  /**
   * Shares the app's store page through the apps that send text; onShared, if any, runs once the
   * chooser is shown.
   */
  public static void shareApp(Activity activity, LayerFragment fragment, Action onShared) {
    String text = activity.getString(R.string.app_name) + " https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    fragment.startActivity(Intent.createChooser(share, activity.getString(R.string.share_to)));
    if (onShared != null) onShared.call();
  }
}
