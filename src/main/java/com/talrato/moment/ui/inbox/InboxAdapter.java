package com.talrato.moment.ui.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;

import java.util.List;

/**
 * The inbox list's rows: the friends row on top (the placeholder inbox "-1", telling of new
 * friend requests), then each inbox with its title and its unread mails.
 */
class InboxAdapter extends ArrayAdapter<Inbox> {
	private final InboxPage page;

	InboxAdapter(InboxPage page, List<Inbox> inboxes) {
		super(page.getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, inboxes);
		this.page = page;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		TextView title = (TextView) row.findViewById(android.R.id.text1);
		TextView detail = (TextView) row.findViewById(android.R.id.text2);
		Inbox inbox = getItem(position);
		if ("-1".equals(inbox.id)) {
			title.setText(R.string.friends);
			detail.setText(page.hasRequests ? getContext().getString(R.string.new_friends) : "");
		} else {
			title.setText(inbox.title);
			int unread = 0;
			for (Mail mail : inbox.mails) if (!mail.isRead) unread++;
			detail.setText(unread > 0 ? String.valueOf(unread) : "");
		}
		return row;
	}
}
