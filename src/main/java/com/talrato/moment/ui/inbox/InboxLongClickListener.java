package com.talrato.moment.ui.inbox;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.widget.ActionDialog;

/**
 * A long press on an inbox offers to delete it (the friends row above them is kept); a deleted
 * inbox goes from the mails and is told as InboxDeleted.
 */
final class InboxLongClickListener implements AdapterView.OnItemLongClickListener {
	private final InboxPage page;

	InboxLongClickListener(InboxPage page) {
		this.page = page;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Inbox inbox = (Inbox) parent.getItemAtPosition(position);
		if (inbox == null || "-1".equals(inbox.id)) return false;
		ActionDialog.create(page.getActivity()).setButton(1, R.string.delete).setListener(button -> {
			Talrato.core.mails.remove(inbox);
			AppContext.broadcasts().broadcast(new Intent("com.talrato.moment.InboxDeleted").putExtra("data", inbox));
		}).show();
		return true;
	}
}
