package com.talrato.moment.service;

import com.talrato.moment.model.MailItem;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;

/**
 * The end of a mail's preview upload: the mail goes on to its full picture, or, failing, back to
 * PENDING while the next mail goes.
 */
class PreviewUploadCallback extends ResponseHandler<Object> {
  final MailSenderService service;
  final MailItem mailItem;
  final MailSenderService.State state;

  PreviewUploadCallback(MailSenderService service, MailItem mailItem, MailSenderService.State state) {
    this.service = service;
    this.mailItem = mailItem;
    this.state = state;
  }

  MailSenderService.State next() {
    return MailSenderService.State.RESOURCE;
  }

  @Override
  public void onResult(Object result) {
    service.runState(mailItem, next());
  }

  @Override
  public void failWith(ResponseException e) {
    MailSenderService.sendProgress(mailItem, -1);
    service.processNext();
  }
}
