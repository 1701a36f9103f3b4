package com.talrato.moment.util;

import com.talrato.moment.enums.ParcelState;

/**
 * The sending states of the older inbox's mails.
 */
public class MailStatusUtil {

  /** Whether the mail's files and the mail itself have gone out already. */
  public static boolean isSent(ParcelState status) {
    return status == ParcelState.SENT;
  }

  /**
   * Whether the inbox is one of the app's own (the inbox list's friends row, "-1", or the app's
   * "talrato-" inboxes), which takes no replies.
   */
  public static boolean isReserved(String inboxId) {
    return "-1".equals(inboxId) || inboxId.startsWith("talrato-");
  }
}
