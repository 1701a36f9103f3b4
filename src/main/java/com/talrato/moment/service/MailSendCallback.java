package com.talrato.moment.service;

import com.talrato.moment.Talrato;
import com.talrato.moment.enums.ParcelState;
import com.talrato.moment.model.MailItem;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * The end of a mail's sending: the mail is stored as SENT and its progress ends at 100, or, failing,
 * it goes back to PENDING; then the next mail goes.
 */
class MailSendCallback extends ResponseHandler<Object> {
  private final MailSenderService service;
  private final MailItem mailItem;

  MailSendCallback(MailSenderService service, MailItem mailItem) {
    this.service = service;
    this.mailItem = mailItem;
  }

  @Override
  public void onResult(Object result) {
    mailItem.mail.state = ParcelState.SENT;
    Talrato.appData.database.updateMail(mailItem.mail.id, mailItem.mail);
    MailSenderService.sendProgress(mailItem, 100);
    service.processNext();
  }

  @Override
  public void failWith(ResponseException e) {
    MailSenderService.sendProgress(mailItem, -1);
    service.processNext();
  }
}
