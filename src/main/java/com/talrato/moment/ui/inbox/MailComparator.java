package com.talrato.moment.ui.inbox;

import com.talrato.moment.model.Mail;

import java.util.Comparator;

/**
 * The order of an inbox's mails: the newest sent first.
 */
final class MailComparator implements Comparator<Mail> {
	private final InboxFeedPage page;

	MailComparator(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public int compare(Mail a, Mail b) {
		return Long.compare(b.sentTime, a.sentTime);
	}
}
