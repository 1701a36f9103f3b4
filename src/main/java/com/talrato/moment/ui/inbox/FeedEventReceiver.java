package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.widget.TalratoEllipsizeTextView;

/**
 * The feed's events while it is started: mails that arrive, go or are sent show again; its inbox
 * deleted closes it; Unity's load of a folder plays it (or waits for the page to resume); a mail's
 * progress redraws its row; the music plays again with the scene; the caption, a member's
 * relationship and the inbox's title follow.
 */
final class FeedEventReceiver extends BroadcastReceiver {
	private final InboxFeedPage page;

	FeedEventReceiver(InboxFeedPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		switch (intent.getAction()) {
			case "com.talrato.moment.MailsArrival":
			case "com.talrato.moment.MailDeleted":
			case "com.talrato.moment.MailSent":
				page.adapter.reload();
				break;
			case "com.talrato.moment.InboxDeleted": {
				Inbox deleted = intent.getParcelableExtra("data");
				if (deleted != null && deleted.id.equals(page.inbox.id)) InboxFeedPage.close((TalratoActivity) page.getActivity(), true);
				break;
			}
			case "com.talrato.moment.RenderScriptLoadReady":
				if (!page.isResumed()) page.resumePending = true;
				else page.unityCallback.onValue(intent.getBooleanExtra("result", false));
				break;
			case "com.talrato.moment.ChangeProgress":
				if ("mail".equals(intent.getStringExtra("category"))) {
					Mail mail = intent.getParcelableExtra("data");
					mail.progress = intent.getIntExtra("progress", 0);
					InboxFeedPage.updateMailProgress(page, mail);
				}
				break;
			case "com.talrato.moment.ReplayMusic":
				if (page.music != null) page.playerController.play(page.music);
				break;
			case "com.talrato.moment.UpdateCaptionPreview":
				page.captionPreview.setCaptionText(intent.getStringExtra("data"));
				break;
			case "com.talrato.moment.UpdateRelationship": {
				Parcelable data = intent.getParcelableExtra("data");
				if (data instanceof Contact) InboxFeedPage.updateRelationshipView(page, (Relationship) intent.getSerializableExtra("type"), (Contact) data);
				break;
			}
			case "com.talrato.moment.InboxUpdated": {
				Inbox updated = intent.getParcelableExtra("data");
				if (updated != null && updated.id.equals(page.inbox.id)) {
					page.inbox = updated;
					((TalratoEllipsizeTextView) page.findView(R.id.inbox_feed_page_room_title)).setText(updated.title, updated.members.size());
				}
				break;
			}
		}
	}
}
