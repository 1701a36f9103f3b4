package com.talrato.moment.ui.inbox;

import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.model.Mail;
import com.talrato.moment.util.MailStatusUtil;

import java.util.List;

/**
 * An inbox's mails, newest first: when each was sent (a dot for one not read yet) and how far one
 * still going out has got, or Retry where its sending stopped; the mail that plays is marked.
 */
class MailAdapter extends ArrayAdapter<Mail> {
	private final InboxFeedPage page;

	MailAdapter(InboxFeedPage page, List<Mail> mails) {
		super(page.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, mails);
		this.page = page;
		sort(page.mailOrder);
	}

	/** The inbox's mails as the mails hold them now. */
	void reload() {
		setNotifyOnChange(false);
		clear();
		addAll(Talrato.core.mails.getMails(page.inbox.id));
		sort(page.mailOrder);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		Mail mail = getItem(position);
		((TextView) row.findViewById(android.R.id.text1)).setText(
				DateUtils.getRelativeTimeSpanString(mail.sentTime) + (mail.isRead ? "" : " \u2022"));
		String status = "";
		if (!MailStatusUtil.isSent(mail.state)) status = mail.progress < 0 ? getContext().getString(R.string.retry) : mail.progress + "%";
		((TextView) row.findViewById(android.R.id.text2)).setText(status);
		row.setBackgroundColor(mail == page.selectedMail ? ContextCompat.getColor(getContext(), R.color.subheader) : Color.TRANSPARENT);
		return row;
	}
}
