/*
 * Sends each broadcast action to the MainPage member it concerns, reading the current project once
 * per event. Events that arrive while the page has no view are dropped. Actions not listed reach
 * the default case and do nothing.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.resource.Background;
import com.talrato.moment.ui.main.shop.ShopPage;

/**
 * The studio events MainPage follows while started: the focused character and its face, the
 * shop's new items, the recording's progress from Unity, the texts, the tips, the background and
 * the store.
 */
final class MainEventReceiver extends BroadcastReceiver {
	private final MainPage page;

	MainEventReceiver(MainPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() == null) return;
		BackgroundSelection project = page.getProject();
		switch (intent.getAction()) {
		// These three actions are handled alike: the face tab updates only when there is a
		// project, but the character buttons are refreshed either way.
		case "com.talrato.moment.FocusedCharacterChanged":
		case "com.talrato.moment.UpdateCharacterInfo":
		case "com.talrato.moment.InvalidateFace":
			if (project != null) page.updateFaceTab(project.getCharacterModel());
			page.characterIndicator.refreshButtons();
			break;
		case "com.talrato.moment.UpdateNewItems":
			page.setupTabs();
			break;
		case "com.talrato.moment.ChangeProgress":
			// Progress from other categories is ignored, and a missing progress extra reads as 0.
			if ("record".equals(intent.getStringExtra("category"))) page.videoRecorder.setProgress(intent.getIntExtra("progress", 0));
			break;
		case "com.talrato.moment.SetMaxProgress":
			if ("record".equals(intent.getStringExtra("category"))) page.videoRecorder.setMaxProgress(intent.getIntExtra("progress", 0));
			break;
		case "com.talrato.moment.UpdateSimpleText":
			page.captionPreview.setCaptionText(intent.getStringExtra("data"));
			page.refreshTextModeState();
			break;
		case "com.talrato.moment.EditRichText":
			page.openRichTextEditor();
			break;
		case "com.talrato.moment.TipsShowMain":
			page.showMainTips();
			break;
		case "com.talrato.moment.BackgroundChanged":
			if (project != null) {
				// The background is copied into the project straight from the extras. Without a
				// project the change is not kept.
				project.source = (Background.Source) intent.getSerializableExtra("source");
				project.data = intent.getStringExtra("data");
			}
			break;
		case "com.talrato.moment.OpenStore":
			if (project != null) ShopPage.show((TalratoActivity) page.getActivity(), project);
			break;
		default:
			break;
		}
	}
}
