package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talrato.moment.model.MailItem;
import com.talrato.moment.service.MailSenderService;

/**
 * StartSendMail, with the preview to send ("preview_path"): the private share's target mail is
 * made from it and queued to go out, and the share is left. Without a target or a preview,
 * nothing is sent.
 */
class StartSendMailReceiver extends BroadcastReceiver {
  private final SharePrivatePage page;
  private MailSenderService sender;

  StartSendMailReceiver(SharePrivatePage page) {
    this.page = page;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    MailItem target = page.selectedTarget;
    Bundle extras = intent.getExtras();
    if (target == null || page.getActivity() == null || extras == null || extras.getString("preview_path") == null) return;

    page.selectedTarget = null;
    if (sender == null) sender = new MailSenderService(context.getApplicationContext());
    sender.sendFromPreview(page.getActivity(), target, extras);
    page.getActivity().onBackPressed();
  }
}
