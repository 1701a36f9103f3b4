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
}
