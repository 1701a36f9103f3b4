package com.talrato.moment.ui.inbox;

import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.model.Mail;

/**
 * A long press on the mail that played shares it (with its sound); on another mail it selects it.
 */
final class MailLongClickListener implements AdapterView.OnItemLongClickListener {
	private final InboxFeedPage page;

	MailLongClickListener(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Mail mail = (Mail) parent.getItemAtPosition(position);
		if (mail == null) return false;
		if (mail == page.selectedMail && page.music != null) page.share(mail);
		else page.selectMail(mail);
		return true;
	}
}
