/*
 * Plays the mails of one inbox, passed in as the "inbox" parcelable argument, in a list below a
 * Unity-rendered video area. selectMail marks a mail read in the database and calls loadMailVideo,
 * which resets the player and starts FaceLoader for the mail's record path. prepareWorkFolder and
 * playPrepared handle the next steps: the first hands the mail's folder to Unity and records it in
 * mailsByPath, the second starts playback once that folder comes back. For one-to-one inboxes a
 * panel offers add friend, block and unblock, and updateRelationshipView keeps it in step with
 * relationship changes. Playback pauses and resumes with the fragment, and broadcast events are
 * handled only between onStart and onStop.
 */
package com.talrato.moment.ui.inbox;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.ArgumentsBuilder;
import com.talrato.moment.base.BackHandler;
import com.talrato.moment.base.CaptionPreview;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.base.TalratoNavigator;
import com.talrato.moment.base.PlayerController;
import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MusicInfo;
import com.talrato.moment.model.enums.ControlMode;
import com.talrato.moment.model.enums.Relationship;
import com.talrato.moment.ui.share.SharePage;
import com.talrato.moment.util.FaceLoader;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.MailStatusUtil;
import com.talrato.moment.util.NetworkUtil;
import com.talrato.moment.util.PathUtil;
import com.talrato.moment.util.async.AsyncLoader;
import com.talrato.moment.widget.ActionDialog;
import com.talrato.moment.widget.TalratoEllipsizeTextView;
import com.talrato.moment.widget.TalratoListView;
import com.talrato.moment.widget.OfflineNotice;
import com.talrato.moment.comp.ScrollStateListener;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class InboxFeedPage extends TalratoFragment implements BackHandler {

	public static final String TAG = InboxFeedPage.class.getSimpleName();
	/** The older studio's name for it. */
	public static final String PAGE_TAG = TAG;

	CaptionPreview captionPreview;

	TextView statusText;
	View unityView;
	PlayerController playerController;

	ImageView statusImage;

	ProgressBar progressBar;

	Inbox inbox;

	// work folder -> Mail 的對應表
	final Map<String, Mail> mailsByPath = new HashMap<String, Mail>();
	final Comparator<Mail> mailOrder = new MailComparator(this);

	TalratoListView listView;
	MailAdapter adapter;

	Button replyButton;
	View notFriendView;
	
	final ValueCallback<Boolean> unityCallback = new FeedUnityCallback(this);
	final ScrollStateListener scrollListener = new FeedScrollListener(this);

	protected Mail selectedMail;
	protected Mail playingMail;

	protected MusicInfo music;
	/**
	 * updateMailProgress redraws rows only while this is 0.
	 */
	int scrollState;

	/**
	 * When true, onResume unpauses Unity frames and reloads the selected mail instead of resuming
	 * the player, then clears the flag.
	 */
	boolean resumePending;

	// update the not-friend panel after a relationship change
	static void updateRelationshipView(InboxFeedPage page, Relationship relationship, Contact contact) {
		// Nothing happens if the panel was never inflated or relationship is null. FOLLOWED hides
		// the panel, BLOCKED shows it with the unblock button, UNBLOCKED hides unblock and shows
		// the panel only when the contact is not a friend; other values change nothing.
		if (page.notFriendView != null && relationship != null) {
			Button unblockButton = (Button) page.findView(R.id.viewstub_not_friend_button_unblock);
			switch (relationship) {
				case FOLLOWED:
					page.notFriendView.setVisibility(View.GONE);
					break;
				case BLOCKED:
					page.notFriendView.setVisibility(View.VISIBLE);
					unblockButton.setVisibility(View.VISIBLE);
					break;
				case UNBLOCKED:
					unblockButton.setVisibility(View.GONE);
					page.notFriendView.setVisibility(contact.isFriend ? View.GONE : View.VISIBLE);
					break;
				default:
					break;
			}
		}
	}

	// hand the mail's folder to Unity; keep the mail pending while Unity is still updating
	static void prepareWorkFolder(InboxFeedPage page, Mail mail) {
		String folder = PathUtil.folderOf(mail.record.path);
		page.mailsByPath.put(folder, mail);
		// A false result from setWorkFolder is read as Unity still updating: the progress bar and
		// updating text are shown and the mail is kept in playingMail. Otherwise the player is
		// reset and playingMail is cleared.
		boolean updating = !AndroidToUnity.setWorkFolder(folder, false);
		page.progressBar.setVisibility(updating ? View.VISIBLE : View.GONE);
		if (!updating) {
			page.playerController.reset();
		} else {
			page.statusText.setText(R.string.feed_video_updating);
		}
		page.playingMail = updating ? mail : null;
	}

	// start playback once Unity has loaded the folder
	static void playPrepared(InboxFeedPage page, String folder) {
		// A folder that was never handed over restarts loading of the selected mail; a known one
		// becomes the selected mail and the map is emptied.
		if (!page.mailsByPath.containsKey(folder)) {
			page.loadMailVideo(page.selectedMail);
		} else {
			page.selectedMail = page.mailsByPath.get(folder);
			page.mailsByPath.clear();
			page.unityView.setVisibility(View.INVISIBLE);
			page.replyButton.setEnabled(true);
			// The folder is loaded asynchronously, the list is redrawn to show the new selection,
			// then Unity starts playing.
			AsyncLoader.load(folder).then(new MailLoadedCallback(page, folder));
			page.adapter.notifyDataSetChanged();
			AndroidToUnity.playRecordData();
		}
	}

	// redraw the visible row of the given mail with its new progress
	static void updateMailProgress(InboxFeedPage page, Mail mail) {
		// Rebinds only the one visible row, passing its current child view to getView so the whole
		// list is not redrawn. The child index is position minus the first visible position: first
		// visible 10 and a match at 12 use child 2. A mail outside the visible rows is not
		// updated.
		if (page.scrollState == 0) {
			int firstVisiblePosition = page.listView.getFirstVisiblePosition();
			int lastVisiblePosition = page.listView.getLastVisiblePosition();
			for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
				Mail item = (Mail) page.listView.getItemAtPosition(position);
				if (item != null && item.id.equals(mail.id)) {
					item.progress = mail.progress;
					page.listView.getAdapter().getView(position,
							page.listView.getChildAt(position - firstVisiblePosition), page.listView);
					return;
				}
			}
		}
	}

	@Override
	public final boolean consumesBackPress() {
		// checkAction true makes close show InboxPage again before popping this page.
		close((TalratoActivity) getActivity(), true);
		return true;
	}

	@Override
	public void onCreate(Bundle sis) {
		playerController = new PlayerController(getActivity());
		super.onCreate(sis);
	}

	@Override
	protected final void onCreateContent(ViewGroup viewGroup, Bundle state) {
		inflateContent(R.layout.inbox_feed_page, viewGroup);

		inbox = getArguments().getParcelable("inbox");

		// Reads the first member, so an inbox needs at least one. This flag hides the reply
		// button, and it or a reserved inbox id leaves the navigator without a reply action.
		boolean allFriendMail = inbox.members.get(0).isReadOnly;
		boolean canReply = !MailStatusUtil.isReserved(inbox.id) && !allFriendMail;
		TalratoNavigator navigator = (TalratoNavigator) findView(R.id.inbox_feed_page_navigator);
		navigator.setDefaultAction(navigator.getDefaultAction()
				.setPreviousAction(new NavigatorBackListener(this)).setNextAction(canReply ? replyClickListener : null));

		unityView = findView(R.id.inbox_feed_page_view_unity);
		captionPreview = (CaptionPreview) findView(R.id.caption_preview);
		statusImage = (ImageView) findView(R.id.inbox_feed_page_imageview_status);
		statusText = (TextView) findView(R.id.inbox_feed_page_textview_status);
		progressBar = (ProgressBar) findView(R.id.inbox_feed_page_progressbar);

		((TalratoEllipsizeTextView) findView(R.id.inbox_feed_page_room_title)).setText(inbox.title, inbox.members.size());

		replyButton = (Button) findView(R.id.inbox_feed_page_button_reply);
		replyButton.setOnClickListener(new ReplyButtonClickListener(this));
		replyButton.setVisibility(allFriendMail ? View.GONE : View.VISIBLE);

		// inbox content
		listView = (TalratoListView) findView(R.id.inbox_feed_page_listview);
		adapter = new MailAdapter(this, Talrato.core.mails.getMails(inbox.id));
		listView.setAdapter(adapter);

		// -- event handler
		listView.setOnItemLongClickListener(new MailLongClickListener(this));

		listView.setOnItemClickListener(new MailClickListener(this));

		// 下拉式更新列表
		listView.setOnRefreshListener(new MailRefreshListener(this));

		listView.setOnScrollListener(new MailScrollListener(this));

		// The panel exists only for non-reserved inboxes with at most one member that are not
		// read-only. A non-friend gets add and block handlers and always sees the panel; a friend
		// sees it only while blocked.
		if (!MailStatusUtil.isReserved(inbox.id) && inbox.members.size() <= 1 && !allFriendMail) {
			final Contact contact = inbox.members.get(0);
			notFriendView = ((ViewStub) findView(R.id.inbox_feed_page_viewstub_not_friend)).inflate();
			Button unblockButton = (Button) findView(R.id.viewstub_not_friend_button_unblock);
			boolean blocked = contact.isBlocked;
			unblockButton.setVisibility(blocked ? View.VISIBLE : View.GONE);
			unblockButton.setOnClickListener(new UnblockClickListener(this, contact));

			boolean showPanel = true;
			if (!contact.isFriend) { // 不是好友時, 可以加入好友或封鎖
				findView(R.id.viewstub_not_friend_button_add).setOnClickListener(new AddFriendClickListener(this, contact));
				findView(R.id.viewstub_not_friend_button_block).setOnClickListener(new BlockClickListener(this, contact));
			} else {
				showPanel = blocked;
			}

			notFriendView.setVisibility(showPanel ? View.VISIBLE : View.GONE);
		}

		// 預設取第一個 mail 顯示
		selectMail(adapter.getItem(0));
	}

	@Override
	public final void refresh() {
		adapter.notifyDataSetChanged();
	}

	@Override
	public final void onViewInflated() {
		ViewGroup.LayoutParams params = unityView.getLayoutParams();
		// Sizes the Unity view to the height the activity reports.
		params.height = ((TalratoActivity) getActivity()).getUnityViewHeight();
		unityView.setLayoutParams(params);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops both mail references and releases the player when the view goes away.
		selectedMail = playingMail = null;
		playerController.release();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Unregistered in onStop, so these events are missed while the page is stopped.
		listenForBroadcasts(eventReceiver, "com.talrato.moment.MailsArrival", "com.talrato.moment.MailDeleted",
				"com.talrato.moment.MailSent", "com.talrato.moment.InboxDeleted", "com.talrato.moment.RenderScriptLoadReady",
				"com.talrato.moment.ChangeProgress", "com.talrato.moment.ReplayMusic",
				"com.talrato.moment.UpdateCaptionPreview", "com.talrato.moment.UpdateRelationship",
				"com.talrato.moment.InboxUpdated");
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.broadcasts().unregister(eventReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending open_inbox action closes this feed, so the InboxPage beneath can open the
		// requested inbox; playback is not resumed.
		if (AppContext.pendingActions().contains("open_inbox")) {
			consumesBackPress();
			return;
		}

		// 復原播放
		if (isVisible()) {
			if (resumePending) {
				AndroidToUnity.setUpdateFramePause(false);
				loadMailVideo(selectedMail);
				resumePending = false;
			} else {
				playerController.resume();
			}
		}

		// Mail processing and the preview control mode are resumed even when the page is not
		// visible.
		Talrato.core.mails.resume();
		((TalratoActivity) getActivity()).setControlMode(ControlMode.PREVIEW);
	}

	@Override
	public void onPause() {
		super.onPause();

		// 暫停播放
		playerController.pause();
		Talrato.core.mails.pause();
	}

	// BroadcastReceiver(s)
	private final BroadcastReceiver eventReceiver = new FeedEventReceiver(this);
	private final View.OnClickListener replyClickListener = new NavigatorReplyClickListener(this);

	public static void show(TalratoActivity activity, Inbox inbox) {
		Bundle arguments = new Bundle();
		arguments.putParcelable("inbox", inbox);

		// InboxPage is hidden rather than removed, so close can show it again.
		FragmentHelper.hide(activity, InboxPage.TAG);

		TalratoFragment inboxFeedPage = new InboxFeedPage();
		inboxFeedPage.setArguments(arguments);
		FragmentHelper.push(activity, inboxFeedPage);
	}

	/**
	 * Unity playback is stopped and the page popped only when a feed page is found and still
	 * added.
	 */
	public static void close(TalratoActivity activity, boolean checkAction) {
		if (checkAction) {
			FragmentHelper.show(activity, InboxPage.TAG);
		}

		InboxFeedPage feedPage = (InboxFeedPage) FragmentHelper.find(activity, TAG);
		if (feedPage != null && feedPage.isAdded()) {
			AndroidToUnity.stopPlayRecordData();
			FragmentHelper.pop(activity);
		}
	}

	// 選擇 mail 更新畫面顯示
	public final void selectMail(Mail mail) {
		// Compares references, so re-selecting the current mail neither reloads it nor rewrites
		// its read flag. An unread mail is marked read in memory and in the mails table once.
		if (mail == selectedMail)
			return;

		selectedMail = mail;
		music = null;
		if (!mail.isRead) {
			mail.isRead = true;
			Talrato.core.mails.compile("update mails set is_read=? where id=?").bind(1, true).bind(2, mail.id).execute();
		}
		// Stays disabled until playPrepared enables it for the loaded mail.
		replyButton.setEnabled(false);

		loadMailVideo(mail);
		adapter.notifyDataSetChanged();
	}

	public final void pausePlayback() {
		playerController.pause();
	}

	public final void resumePlayback() {
		playerController.resume();
	}

	public final void share(Mail mail) {
		// music is set to null by selectMail and loadMailVideo, so share needs music to have been
		// set again after the mail loaded.
		Bundle args = ArgumentsBuilder.create().put("mail", mail)
				.putAll(ArgumentsBuilder.create().put("is_mute", music.isMute).put("music_id", music.musicId)
						.put("music_uri", music.musicUri).put("sound_uri", music.soundUri).build()).build();

		SharePage.show((TalratoActivity) getActivity(), args, this);
	}

	// 重新發送郵件
	public final void retryMail(final Mail target) {
		// Tapping retry on an unselected mail only selects it; on the selected mail it shows the
		// retry dialog, or the offline notice when there is no network.
		if (target != selectedMail) {
			selectMail(target);
			return;
		}

		if (!NetworkUtil.isConnected(getActivity())) {
			OfflineNotice.show(getActivity());
		} else {
			ActionDialog.create(getActivity()).setButton(1, R.string.retry)
					.setListener(new RetryClickListener(this, target)).show();
		}
	}

	final void loadMailVideo(Mail mail) {
		// Clears player and music before showing the preparing state; the FaceLoader callback
		// receives the mail so the later steps know which one was loaded.
		playerController.reset();
		music = null;

		unityView.setVisibility(View.VISIBLE);
		statusImage.setImageResource(R.drawable.logo_icon);
		statusText.setText(R.string.feed_video_preparing);

		FaceLoader.load(getActivity(), mail.record.path, new VideoPreparedCallback(this, mail));
	}
}
