package com.talrato.moment.ui.inbox;

import com.talrato.moment.Talrato;
import com.talrato.moment.enums.ParcelState;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MailItem;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.widget.ActionDialog;

/**
 * Retry chosen for a mail that did not go out: it is sent again to its inbox; it is then sent, or
 * waits again with its sending stopped.
 */
final class RetryClickListener implements ActionDialog.OnActionListener {
	private final InboxFeedPage page;
	private final Mail mail;

	RetryClickListener(InboxFeedPage page, Mail mail) {
		this.page = page;
		this.mail = mail;
	}

	@Override
	public void onAction(int button) {
		if (button != 1) return;
		mail.progress = 0;
		page.refresh();
		Talrato.appData.database.sendMail(mail, new MailItem.SendOptions(), new ResponseHandler<Object>() {
			@Override
			public void onResult(Object result) {
				mail.state = ParcelState.SENT;
				mail.progress = 100;
				Talrato.appData.database.updateMail(mail.id, mail);
				done();
			}

			@Override
			public void failWith(ResponseException error) {
				mail.state = ParcelState.PENDING;
				mail.progress = -1;
				Talrato.appData.database.updateMail(mail.id, mail);
				done();
			}
		});
	}

	private void done() {
		if (page.getView() != null) page.refresh();
	}
}
