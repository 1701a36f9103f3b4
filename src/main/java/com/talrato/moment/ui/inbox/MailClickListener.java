package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.model.Mail;
import com.talrato.moment.util.MailStatusUtil;

/**
 * A tap on a mail: one not sent yet offers its sending again; a sent one plays.
 */
final class MailClickListener implements AdapterView.OnItemClickListener {
	private final InboxFeedPage page;

	MailClickListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Mail mail = (Mail) parent.getItemAtPosition(position);
		if (mail == null) return;
		if (!MailStatusUtil.isSent(mail.state)) page.retryMail(mail);
		else page.selectMail(mail);
	}
}
