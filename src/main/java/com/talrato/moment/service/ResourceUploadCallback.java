package com.talrato.moment.service;

import com.talrato.moment.model.MailItem;

/**
 * The end of a mail's full-picture upload: the mail itself goes out next, or, failing, the mail
 * goes back to PENDING while the next mail goes.
 */
class ResourceUploadCallback extends PreviewUploadCallback {

  ResourceUploadCallback(MailSenderService service, MailItem mailItem, MailSenderService.State state) {
    super(service, mailItem, state);
  }

  @Override
  MailSenderService.State next() {
    return MailSenderService.State.MAIL;
  }
}
