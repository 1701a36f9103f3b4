package com.talrato.moment.ui.share;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MailItem;
import com.talrato.moment.util.HashUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The private share's send button: a new mail, to the users chosen on the followings tab or to the
 * inbox selected on the inbox tab, becomes the page's target, and its sending starts
 * (StartSendMail, with the share's arguments: the preview of what is sent).
 */
class SendClickListener implements View.OnClickListener {
  private final SharePrivatePage page;

  SendClickListener(SharePrivatePage page) {
    this.page = page;
  }

  @Override
  public void onClick(View v) {
    String config = recipients();
    if (config == null) return;

    Mail mail = new Mail();
    mail.id = HashUtils.randomId();
    File folder = FileUtils.getUserDir();
    File file = FileUtils.getChildDir(FileUtils.getChildDir(folder, "mails"), mail.id);
    mail.photo.uri = Uri.fromFile(new File(file, "resource.jpg")).toString();
    page.selectedTarget = new MailItem(mail, file, folder);
    page.selectedTarget.sendOptions.config = config;

    Intent intent = new Intent("com.talrato.moment.StartSendMail");
    if (page.getArguments() != null) intent.putExtras(page.getArguments());
    AppContext.getBroadcaster().sendBroadcast(intent);
  }

  /** Where the mail goes: the selected inbox's id, or the chosen users' ids; null when none is. */
  private String recipients() {
    if (page.tabBar.getCurrentTabIndex() == 1) return page.selectedInbox != null ? page.selectedInbox.id : null;
    if (page.tabBar.getCurrentTabIndex() != 0 || page.selectedUsers == null || page.selectedUsers.isEmpty()) return null;
    List<String> ids = new ArrayList<>();
    for (Contact user : page.selectedUsers) ids.add(user.id);
    return TextUtils.join(",", ids);
  }
}
