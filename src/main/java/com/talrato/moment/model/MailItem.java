package com.talrato.moment.model;

import com.talrato.moment.enums.ParcelState;

import java.io.File;

/**
 * A mail being sent: the mail, the folder of its files (preview and resource), the user's folder
 * it is also saved to, and how it goes out.
 */
public class MailItem {

  /** How a mail goes out: the inbox's settings for it, and how far it got (SENT once uploaded). */
  public static class SendOptions {
    public String config = "";
    public ParcelState status = ParcelState.PENDING;
  }

  public final Mail mail;
  public final File file;
  public final File folder;
  public final SendOptions sendOptions = new SendOptions();

  public MailItem(Mail mail, File file, File folder) {
    this.mail = mail;
    this.file = file;
    this.folder = folder;
  }
}
