/*
 * Lists the user's inboxes from Talrato.core.mails, with an extra Inbox of id "-1" inserted at the
 * top of the adapter, above a pulsing start-record button. refresh rebuilds the list and adapter
 * on creation and each time the view becomes visible. One receiver, registered in onCreateContent
 * and removed in onDestroyView, handles mail, inbox, relationship, network and open-inbox events.
 * A pending "open_inbox" action found in onResume shows a loading overlay and fetches mails, with
 * OpenInboxCallback handling the result. The pulse animation is guarded by the animating flag, so
 * start and stop calls run only when its state changes.
 */
package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.BackHandler;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.util.NavigationUtil;
import com.talrato.moment.util.PageUtil;
import com.talrato.moment.util.TransitionUtil;
import com.talrato.moment.widget.TalratoListView;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.ArrayList;
import java.util.List;

public class InboxPage extends TalratoFragment implements BackHandler {

	public static final String TAG = InboxPage.class.getSimpleName();
	/** The older studio's name for it. */
	public static final String PAGE_TAG = TAG;

	TalratoListView listView;

	View startRecordButton;
	InboxAdapter adapter;

	boolean hasNewMails;
	boolean hasRequests;

	boolean animating;

	final List<Inbox> inboxes = new ArrayList<Inbox>();

	// for scrolling status
	int position = 0;

	/**
	 * A null inbox is ignored; the opening is posted as a task rather than run inside this call.
	 */
	static void openInbox(InboxPage page, Inbox inbox) {
		if (inbox != null) {
			page.post(new OpenInboxTask(page, inbox));
		}
	}

	/**
	 * Always returns true after setting the flag.
	 */
	static boolean markHasRequests(InboxPage page) {
		page.hasRequests = true;
		return true;
	}

	/**
	 * Always returns the new position, 0.
	 */
	static int resetPosition(InboxPage page) {
		page.position = 0;
		return 0;
	}

	// 停止開始錄影按鈕動畫
	static void stopRecordPulse(InboxPage page) {
		// The flag is cleared before stopping, so a later startRecordPulse can start the pulse
		// again.
		if (page.animating) {
			page.animating = false;
			TransitionUtil.stopPulse(page.startRecordButton, new PulseStopStartListener(page),
					new PulseStopEndListener(page));
		}
	}

	@Override
	protected final void onCreateContent(ViewGroup viewGroup, Bundle state) {
		inflateContent(R.layout.inbox_page, viewGroup);

		// previous button
		if (NavigationUtil.canGoBack(getActivity())) {
			((TalratoTitleBar) findView(R.id.inbox_page_titlebar)).setPreviousButtonClickListener(new InboxBackClickListener(this));
		}

		((TalratoTitleBar) findView(R.id.inbox_page_titlebar)).setNextButtonClickListener(new InboxNextClickListener(this));

		startRecordButton = findView(R.id.inbox_page_imageview_start_record);
		startRecordButton.setOnClickListener(new StartRecordClickListener(this));

		// List View
		listView = (TalratoListView) findView(R.id.inbox_page_listview);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnScrollListener(new InboxScrollListener(this));
		listView.setOnRefreshListener(new InboxRefreshListener(this));
		listView.setOnItemLongClickListener(new InboxLongClickListener(this));

		// hasNewMails is set when any friend exists; hasRequests when any new friend id is stored.
		hasNewMails = !Talrato.core.friends.getAll().isEmpty();
		hasRequests = !Talrato.core.friends.getNewIds().isEmpty();

		refresh();
		PageUtil.register(this);

		// Unlike the feed page, this receiver stays registered until the view is destroyed, so
		// events still arrive while the page is hidden.
		listenForBroadcasts(updateReceiver, "com.talrato.moment.MailsArrival", "com.talrato.moment.InboxDeleted",
				"com.talrato.moment.InboxUpdated", "com.talrato.moment.UpdateRelationship",
				"com.talrato.moment.NetworkStateChanged", "com.talrato.moment.OpenInbox");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		AppContext.broadcasts().unregister(updateReceiver);
	}
	
	// 重新載入所有 inbox 資料
	@Override
	public final void refresh() {
		// Clearing before addAll avoids duplicates. A new adapter is built each time, and
		// inserting the "-1" entry at 0 moves every inbox down one position, so the first inbox is
		// at position 1.
		inboxes.clear();
		inboxes.addAll(Talrato.core.mails.getInboxes());
		adapter = new InboxAdapter(this, inboxes);
		adapter.insert(new Inbox("-1"), 0);
		listView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume; startRecordPulse returns early if the pulse is already running.
		startRecordPulse();
		
		// The pending action holds the id of an inbox to open; the fetch callback receives that
		// id.
		String openInboxId = (String) AppContext.pendingActions().get("open_inbox");
		if (openInboxId != null) {
			LoadingOverlay.show(getActivity());
			Talrato.core.mails.fetch(new OpenInboxCallback(this, openInboxId));
		}
	}

	@Override
	public final void onViewVisibilityChanged(boolean visible) {
		if (visible)
			refresh();
	}

	/**
	 * Called by FriendsPage.onStart; clears the stored new friend ids and the request flag, then
	 * redraws the list.
	 */
	public final void onFriendsUpdated() {
		Talrato.core.friends.clearNewIds();
		hasRequests = false;
		adapter.notifyDataSetChanged();
	}

	// 開始錄影按鈕動畫
	final void startRecordPulse() {
		if (animating)
			return;

		animating = true;
		TransitionUtil.startPulse(startRecordButton, new PulseStartListener(this), new PulseEndListener(this));
	}

	private final BroadcastReceiver updateReceiver = new InboxEventReceiver(this);
	/**
	 * Field initializers run when the page is constructed, so this listener is set before
	 * onCreateContent uses it.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new InboxClickListener(this);
}
