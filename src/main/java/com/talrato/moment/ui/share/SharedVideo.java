package com.talrato.moment.ui.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.Mail;
import com.talrato.moment.util.ToastUtils;

import java.io.File;

/**
 * The video that the older share tabs share: the file of the mail in the share's arguments
 * ("mail"), and its hand-over to another app.
 */
class SharedVideo {

  static File of(Fragment tab) {
    Bundle args = tab.getArguments();
    Mail mail = args != null ? args.getParcelable("mail") : null;
    return new File(mail != null ? Uri.parse(mail.photo.uri).getPath() : "");
  }

  /** Sends the video to the app of the package; a toast tells when the app is not there. */
  static void sendTo(Fragment tab, String packageName) {
    Intent intent = new Intent(Intent.ACTION_SEND)
        .setType("video/*")
        .putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(tab.getContext(), of(tab)))
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .setPackage(packageName);
    try {
      tab.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      ToastUtils.showToast(tab.getContext(), R.string.app_not_install);
    }
  }
}
