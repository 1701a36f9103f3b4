/*
 * Hosts the recording screen: a tabbed fragment whose tab bar, navigator, video recorder and
 * caption preview drive the Unity view through AndroidToUnity. The static show2 opens a project
 * for the inbox carried in pendingExtras, or the default project, once the page exists. The static
 * close undoes that by resetting music and recording, releasing the project, clearing
 * pendingExtras and returning to preview mode. App events reach MainEventReceiver through
 * broadcasts registered in onStart and removed in onStop. hideForTips and restoreFromTips work as
 * a pair around text editors and tips, and their flags record what hiding paused so that restoring
 * resumes only that.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppServices;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.CaptionPreview;
import com.talrato.moment.base.TalratoCharacterIndicator;
import com.talrato.moment.base.TalratoNavigator;
import com.talrato.moment.base.TalratoTabBarFragment;
import com.talrato.moment.base.ResumeCheck;
import com.talrato.moment.base.ShopService;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.base.recorder.TalratoVideoRecorder;
import com.talrato.moment.base.recorder.Recorder;
import com.talrato.moment.base.tab.TalratoTabBar;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.ControlMode;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.model.enums.TabLabel;
import com.talrato.moment.model.enums.TextMode;
import com.talrato.moment.model.resource.MusicItem;
import com.talrato.moment.service.TextService;
import com.talrato.moment.ui.inbox.InboxFeedPage;
import com.talrato.moment.ui.inbox.InboxPage;
import com.talrato.moment.ui.main.music.MusicPage;
import com.talrato.moment.ui.main.text.RichTextEditorPage;
import com.talrato.moment.ui.main.text.SimpleTextEditorPage;
import com.talrato.moment.util.FaceLoader;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.TipsHelper;
import com.talrato.moment.util.TransitionUtil;
import com.talrato.moment.widget.ActionDialog;
import com.talrato.moment.widget.LoadingOverlay;
import com.google.api.client.util.Maps;

import java.util.Collection;
import java.util.Map;

public class MainPage extends TalratoTabBarFragment {

	/**
	 * Fragment tag the static helpers use to find the existing instance of this page.
	 */
	public static final String PAGE_TAG = MainPage.class.getSimpleName();
	TalratoNavigator navigator;
	TalratoVideoRecorder videoRecorder;
	
	ImageView recordingImage;
	TalratoCharacterIndicator characterIndicator;
	CaptionPreview captionPreview;
	
	/**
	 * Opened in show2 and released in close; it stays null until show2 runs on an existing page,
	 * which is why onViewVisibilityChanged and close check it first.
	 */
	BackgroundSelection project;
	/**
	 * Set when hideForTips pauses the storyboard player; while it is set, onResume leaves the
	 * player paused, and restoreFromTips resumes the player and clears the flag.
	 */
	private boolean pendingResume;
	private boolean tipsHidden; // recording hidden
	/**
	 * Keys are TabLabel names, which serve as tab ids; filled in createTabBar.
	 */
	private final Map<String, ProductType> tabProductTypes = Maps.newHashMap();
	/**
	 * Args merged by show2, whose "inbox" parcelable chooses the project and is compared in close;
	 * also appended to the share args, and emptied by close.
	 */
	Bundle pendingExtras = new Bundle();

	/**
	 * The tips flag is true only when the stored "need_tips_state" is 0, which is also the value
	 * used when nothing is stored.
	 */
	void showMainTips() {
		TipsHelper.show(this,
				AppServices.get(TipsPreferences.class).getInt("need_tips_state", 0) == 0);
	}

	/**
	 * Reads the sound URI, music item and mute flag from the MusicPage found under its tag, sends
	 * them to Unity, copies them into the share args followed by pendingExtras, and posts a
	 * ShareTask with those args.
	 */
	void proceedToShare() {
		Intent intent = new Intent("com.talrato.moment.TipsNextToShare");
		AppServices.broadcaster().send(intent);
		MusicPage musicPage = (MusicPage) FragmentHelper.findFragment(this, MusicPage.PAGE_TAG);
		MusicItem music = musicPage.getMusic();
		AndroidToUnity.setMusicAndSound(musicPage.getSoundUri(), music.uri);
		AndroidToUnity.setMusicId(music.id);
		AndroidToUnity.setMusicTitle(music.name);
		AndroidToUnity.setMute(musicPage.isMute());
		Bundle args = BundleBuilder.create().put("sound_uri", musicPage.getSoundUri()).put("music_uri", musicPage.getMusic().uri)
				.put("is_mute", musicPage.isMute()).put("music_id", musicPage.getMusic().id).putAll(pendingExtras).build();
		post(new ShareTask(this, args));
	}

	void showTickIcon() {
		showStatusIcon(R.drawable.tick_icon);
	}

	/**
	 * When no page exists it only adds a new one and the args are not stored; for an existing page
	 * it merges the args, shows loading, enters record mode, listens for the UnityReady and
	 * RenderScriptLoadReady broadcasts, and opens and loads the project.
	 */
	public static void show2(TalratoActivity parent, Bundle args) {
		MainPage page = (MainPage) FragmentHelper.findFragment(parent, PAGE_TAG);
		if (page == null)
			FragmentHelper.addFragment(parent, new MainPage());
		else {
			if (args != null)
				page.pendingExtras.putAll(args);
			LoadingOverlay.show(page.getActivity());
			((TalratoActivity) page.getActivity()).setControlMode(ControlMode.RECORD);
			listenForBroadcasts(new UnityReadyReceiver(page), "com.talrato.moment.UnityReady", "com.talrato.moment.RenderScriptLoadReady");
			Inbox inbox = page.pendingExtras.getParcelable("inbox");
			// A reply opens the project keyed by the inbox id. Any other case opens the shared
			// "talrato-default" project.
			page.project = Talrato.core.projects.open((inbox != null) ? inbox.id : "talrato-default");
			page.project.load();
			// Reply mode hands Unity the project's string form.
			if (inbox != null)
				AndroidToUnity.makeReply(false, page.project.toString());
			else // non-reply mode
				AndroidToUnity.setWorkFolder("", false);
		}
	}

	/**
	 * Passes the page's own pending inbox as the current one, so close's comparison matches and
	 * the feed or inbox page is shown again.
	 */
	public static void reopen(TalratoActivity parent) {
		MainPage page = (MainPage) FragmentHelper.findFragment(parent, PAGE_TAG);
		close(parent, (Inbox) page.pendingExtras.getParcelable("inbox"));
	}

	public static void close(TalratoActivity parent, Inbox currentInbox) {
		final MainPage page = (MainPage) FragmentHelper.findFragment(parent, PAGE_TAG);
		MusicPage.resetMusic(page);
		page.discardRecording();
		page.captionPreview.setCaptionText("");
		FragmentHelper.hideFragment(parent, page);
		TipsHelper.hide(page);
		Inbox pendingInbox = page.pendingExtras.getParcelable("inbox");
		// With no pending inbox the short-circuit never reads currentInbox; otherwise the list is
		// shown again only when the inbox being closed is the pending one. The feed page is used
		// when it has been added, else InboxPage.
		if (pendingInbox == null || currentInbox.id.equals(pendingInbox.id)) {
			String defaultId = InboxFeedPage.PAGE_TAG;
			FragmentHelper.showFragment(parent, FragmentHelper.hasFragment(parent, defaultId) ? defaultId : InboxPage.PAGE_TAG);
		}
		if (page.project != null) page.project.release();
		page.pendingExtras.clear();
		parent.setControlMode(ControlMode.PREVIEW);
	}
	
	/**
	 * Leaves the storyboard player paused while pendingResume is set, so that restoreFromTips does
	 * the resume.
	 */
	@Override public void onResume() {
		super.onResume();
		Talrato.core.shop.service.refresh();
		if (!pendingResume) Talrato.core.storyboard.getPlayer().resume();
	}

	@Override public void onPause() {
		super.onPause();
		Talrato.core.storyboard.getPlayer().pause();
	}

	/**
	 * eventReceiver only gets these actions between onStart and onStop, where it is unregistered.
	 */
	@Override public void onStart() {
		listenForBroadcasts(eventReceiver, 
				"com.talrato.moment.FocusedCharacterChanged", "com.talrato.moment.UpdateNewItems", "com.talrato.moment.ChangeProgress", "com.talrato.moment.SetMaxProgress", "com.talrato.moment.UpdateSimpleText", "com.talrato.moment.InvalidateFace",
				"com.talrato.moment.UnityReady", "com.talrato.moment.NetworkStateChanged", "com.talrato.moment.UpdateCharacterInfo", "com.talrato.moment.UpdateRichTextPosition", "com.talrato.moment.TipsShowMain", 
				"com.talrato.moment.EditRichText", "com.talrato.moment.PlayAnimation", "com.talrato.moment.AnimationPlayed", "com.talrato.moment.BackgroundChanged", "com.talrato.moment.OpenStore",
				"com.talrato.moment.CharacterModeChanged", "com.talrato.moment.GetVideoClips");
		super.onStart();
	}

	@Override public void onStop() {
		super.onStop();
		AppServices.broadcaster().unregister(eventReceiver);
	}
	
	/**
	 * Unity frame updates pause whenever the page is hidden; the tab resume, face tab refresh and
	 * ResumeCheck run only once a project is open.
	 */
	@Override public final void onViewVisibilityChanged(boolean visible) {
		super.onViewVisibilityChanged(visible);
		if (visible && project != null) {
			getTabBar().resumeContents();
			updateFaceTab(project.getCharacterModel());
			new ResumeCheck(getActivity()).run();
		}
		AndroidToUnity.setUpdateFramePause(!visible);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a core the application initializes it; otherwise a characters state of 1 is
		// moved to 2 before FaceLoader.load, so a later onCreate does not load the faces again.
		if (Talrato.core == null) // application state not initialized
			((Talrato)getActivity().getApplication()).initialize();
		else if (Talrato.core.characters.getState() == 1) {
			Talrato.core.characters.setState(2);
			FaceLoader.load();
		}
	}
	
    @Override protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
		inflateContent(R.layout.main_page, parent, false);
		initTabBar();
        navigator = (TalratoNavigator) findView(R.id.main_page_navigator);
        // The navigator's default action notifies this page through both callbacks when it is
        // activated or deactivated.
        navigator.setDefaultAction(navigator.getDefaultAction()
        		.onActivate(new DefaultActionActivateCallback(this))
            	.onDeactivate(new DefaultActionDeactivateCallback(this)));
        
        // The detector and the edit button share one listener.
        findView(R.id.main_page_text_edit_detector).setOnClickListener(textEditClickListener);
        findView(R.id.main_page_button_text_editing).setOnClickListener(textEditClickListener);
        
    	videoRecorder = (TalratoVideoRecorder) findView(R.id.talrato_video_recorder);
        videoRecorder.setMaxProgress(540);    // TODO centralize the max progress constraint
        videoRecorder.setForwardAvailableProgress(120);
        videoRecorder.setOnForwardListener(new RecordForwardListener(this));
        videoRecorder.setOnCancelListener(new RecordCancelListener(this));
        videoRecorder.setOnStateChangeListener(new RecorderStateListener(this));
        videoRecorder.addProgressListener(new RecorderProgressListener(this));
        videoRecorder.setOnClickListener(new RecorderClickListener(this));
        // Starts gone; restoreFromTips makes it visible.
        videoRecorder.setVisibility(View.GONE);
        
        recordingImage = (ImageView) findView(R.id.main_page_imageview_recording);
        recordingImage.setOnClickListener(new RecordingImageClickListener(this));
        
        characterIndicator = (TalratoCharacterIndicator) findView(R.id.character_indicator);
        characterIndicator.refreshButtons();
        
    	captionPreview = (CaptionPreview) findView(R.id.caption_preview);
    	
    	listenForBroadcasts(new DisplayHeightReceiver(this), "com.talrato.moment.UpdateDisplayHeight");
	}

    /**
     * tabProductTypes is filled before the bar is built so setupTabs and applyTabItems can map a
     * tab id to a product type; an id without a mapping yields null.
     */
    @Override protected final TalratoTabBar createTabBar() {
		tabProductTypes.put(TabLabel.FACE.name(), ProductType.FACE);
		tabProductTypes.put(TabLabel.ACCESSORY.name(), ProductType.ACCESSORY);
		tabProductTypes.put(TabLabel.ANIMATION.name(), ProductType.ANIMATION);
		tabProductTypes.put(TabLabel.BACKGROUND.name(), ProductType.BACKGROUND);
		tabProductTypes.put(TabLabel.MUSIC.name(), ProductType.MUSIC);
        TalratoTabBar tabBar = ((TalratoTabBar) findView(R.id.main_custom_tab_bar)).attach2(this);
        tabBar.setOnTabChangeListener(new TabChangeListener(this, tabBar));
		return tabBar;
	}

    @Override protected final void setupTabs() {
		ShopService shopService = Talrato.core.shop.service;
		// Each tab badge shows whether the shop reports new items for that tab's product type.
		for (String id : getTabIds()) {
			boolean hasNewItems = shopService.hasNewItems(tabProductTypes.get(id));
			getTabView(id).setBadgeVisibility(hasNewItems);
		}
	}

	/**
	 * Always consumes the press. A running recording is stopped in Unity and paused, a paused or
	 * otherwise non-idle recorder asks for delete confirmation, and an idle one closes the page
	 * through reopen.
	 */
	@Override public final boolean consumesBackPress() {
		if (videoRecorder.isRecording()) {
			AndroidToUnity.stopRecordProcess();
			videoRecorder.pauseRecording();
		}
		else if (videoRecorder.getState() != Recorder.State.IDLE)
			showDeleteDialog();
		else
			reopen((TalratoActivity)getActivity());
		return true;
	}

	public final TalratoNavigator getNavigator() { 
		return navigator; 
	}

	public final void updateFaceTab(CharacterModel model) {
		String faceId = Talrato.core.characters.getFaceId(model, FaceSource.CUSTOM);
		// Exactly 4 custom faces for the model's face id give selector_tab_face, and any other
		// count gives the red selector; for example 3 faces give the red one.
		boolean noReadyFaces = 4 == Talrato.core.characters.getFaces(FaceSource.CUSTOM, faceId).size();
		getTabView(TabLabel.FACE.name()).setBackgroundResource(noReadyFaces ? R.drawable.selector_tab_face : R.drawable.selector_tab_face_red);
	}

	/**
	 * Does nothing when the shop has no new items for the tab. Otherwise it adds them to the
	 * inventory, refreshes the tab content, and keeps the badge only while the product type is not
	 * up to date.
	 */
	public final void applyTabItems(String tabId) {
		ShopService shopService = Talrato.core.shop.service;
		ProductType productType = tabProductTypes.get(tabId);
		Collection<Integer> items = shopService.getNewItems(productType);
		if (!items.isEmpty()) {
			Talrato.core.inventory.addItems(productType, items);
			getTabContentView(tabId).refresh();
			getTabView(tabId).setBadgeVisibility(!shopService.isUpToDate(productType));
		}
	}
	
    /**
     * Sets the icon on the shared status view, then plays fade_in_out on it, with start and end
     * callbacks that receive that view.
     */
    final void showStatusIcon(int resId) {
		View statusImageView = findView(R.id.unity_display_imageview_status);
		statusImageView.setBackgroundResource(resId);
    	TransitionUtil.playAnimation(statusImageView, R.anim.fade_in_out,
    			new StatusIconAnimationStart(this, statusImageView), new StatusIconAnimationEnd(this, statusImageView));
	}
    
    public final void showDeleteDialog() {
    	// Recording is paused before the dialog opens so nothing is captured while the user
    	// decides; DeleteConfirmListener handles the delete button.
    	if (videoRecorder.isRecording()) {
    		videoRecorder.pauseRecording();
    		AndroidToUnity.stopRecordProcess();
    	}
    	ActionDialog.create(getActivity())
			.setButton(1, R.string.delete)
			.setListener(new DeleteConfirmListener(this))
			.show();
    }
    
    /**
     * Clears the clip in Unity and in the recorder, hides the recorder, pops the navigator's
     * current action, then resets the shared video clips and storyboard; close calls this for
     * every exit.
     */
    public final void discardRecording() {
    	AndroidToUnity.clearVideoClip();
		videoRecorder.reset();
		videoRecorder.setVisibility(View.GONE);
		navigator.popAction();			
		Talrato.core.videoClips.reset(true);
		Talrato.core.storyboard.reset(true);
    }
    
    public final TalratoVideoRecorder getVideoRecorder() {
    	return videoRecorder;
    }

    public final ImageView getRecordingImage() {
    	return recordingImage;
    }

    public final void openRichTextEditor() {
		setTextMode(TextMode.RICH);
		// Unity's own text display is switched off while the rich editor is open.
		AndroidToUnity.setTextShow(false);
		FragmentHelper.addChild(this, R.id.page_anchor, new RichTextEditorPage());
		hideTipsAndShowTextEditor();
    }

    public final void openSimpleTextEditor() {
		setTextMode(TextMode.SIMPLE);
		FragmentHelper.addChild(this, R.id.page_anchor, new SimpleTextEditorPage());
		hideTipsAndShowTextEditor();
    }

    // the text editors' names: one opening the other, and their close; the tips' name for the tabs
    public final void showRichTextEditor() {
		openRichTextEditor();
    }

    public final void showSimpleTextEditor() {
		openSimpleTextEditor();
    }

    /**
     * Restores the recording screen and pops the text_editor action pushed when an editor opened.
     */
    public final void onTextEditorClosed() {
		showTips();
    }

    public final TalratoTabBar getMainPageTab() {
		return getTabBar();
    }

    public final AnimationPage getAnimationPage() {
    	return (AnimationPage)getTabContentView(TabLabel.ANIMATION.name());
    }
    
    public final FaceSelectionPage getFaceSelectionPage() {
    	return (FaceSelectionPage)getTabContentView(TabLabel.FACE.name());
    }
    
    public final BackgroundSelection getProject() {
    	return project;
    }
    
	private final BroadcastReceiver eventReceiver = new MainEventReceiver(this);

	/**
	 * Mode lives in the shared TextService, so the buttons are refreshed at once to match it.
	 */
	private void setTextMode(TextMode mode) {
		Talrato.core.text.mode = mode;
		refreshTextModeState();
	}

	/**
	 * INVISIBLE rather than GONE keeps the buttons' layout space while hidden.
	 */
	private void setTextEditButtons(boolean visible) {
		refreshTextModeState();
        findView(R.id.main_page_text_edit_detector).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        findView(R.id.main_page_button_text_editing).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	final void refreshTextModeState() {
		TextService textService = Talrato.core.text;
		// The detector works only in simple mode, and the edit button shows selected in rich mode
		// or whenever rich text has content.
		findView(R.id.main_page_text_edit_detector).setEnabled(textService.mode == TextMode.SIMPLE);
		findView(R.id.main_page_button_text_editing).setSelected(textService.mode == TextMode.RICH || textService.getRichText().hasContent());
	}
	
    private void hideTipsAndShowTextEditor() {
		Intent intent = new Intent("com.talrato.moment.TipsHide");
		AppServices.broadcaster().send(intent);
		// Hides the recording overlays but leaves the storyboard playing.
		hideForTips(true, false);
		// Pushed only when not already current, so opening editors repeatedly adds a single
		// action; showTips pops it.
		if (!navigator.isCurrentAction("text_editor"))
			navigator.createAction("text_editor").prepare().push();
    }
	
	public final void showTips() {
		Intent intent = new Intent("com.talrato.moment.TipsShow");
		AppServices.broadcaster().send(intent);
		refreshTextModeState();
		restoreFromTips();
		navigator.popAction();
	}
	
	/**
	 * Undoes hideForTips. It resumes only what hiding paused, then shows the overlays again, with
	 * the caption preview shown only in simple mode with no rich text.
	 */
	public final void restoreFromTips() {
		if (tipsHidden) {
			tipsHidden = false;
			videoRecorder.setVisibility(View.VISIBLE);
			// The "recording" tag marks a recording paused by hideForTips; a recording the user
			// paused has no tag and stays paused.
			if (videoRecorder.isPaused() && videoRecorder.getTag() != null) {
				videoRecorder.setTag(null);
				videoRecorder.resumeRecording();
				showStatusIcon(R.drawable.play_icon);
				AndroidToUnity.frameResume();
			}
		}
		if (pendingResume) {
			pendingResume = false;
			Talrato.core.storyboard.getPlayer().resume();
		}
		captionPreview.setVisibility((Talrato.core.text.mode == TextMode.SIMPLE && !Talrato.core.text.getRichText().hasContent()) ? View.VISIBLE : View.INVISIBLE);
		findView(R.id.tips_page).setVisibility(View.VISIBLE);
		videoRecorder.setVisibility(View.VISIBLE);
		setTextEditButtons(true);
		characterIndicator.setVisibility(View.VISIBLE);
		recordingImage.setVisibility(View.VISIBLE);
	}

	/**
	 * hideRecording pauses a running recording and tags it so restoreFromTips can resume it.
	 * hideStoryBoard pauses the player and sets pendingResume. The overlays are hidden either way.
	 */
	public final void hideForTips(boolean hideRecording, boolean hideStoryBoard) {
		if (hideRecording) {
			tipsHidden = true;
			videoRecorder.setVisibility(View.GONE);
			if (videoRecorder.isRecording()) {
				// Tagged before the pause so the tag survives into restoreFromTips.
				videoRecorder.setTag("recording");
				videoRecorder.pauseRecording();
				showStatusIcon(R.drawable.pause_icon);
				AndroidToUnity.framePause();
			}
		}
		if (hideStoryBoard) {
			pendingResume = true;
			Talrato.core.storyboard.getPlayer().pause();
		}
		if (Talrato.core.text.mode == TextMode.SIMPLE) captionPreview.setVisibility(View.INVISIBLE);
		findView(R.id.tips_page).setVisibility(View.GONE);
		videoRecorder.setVisibility(View.GONE);
		setTextEditButtons(false);
		characterIndicator.setVisibility(View.GONE);
		recordingImage.setVisibility(View.GONE);
	}
	
	public final boolean isIdle() {
		return !videoRecorder.isIdle(); 
	}

    private final View.OnClickListener textEditClickListener = new TextEditClickListener(this);
	
}
