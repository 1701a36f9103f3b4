package com.talrato.moment.ui.main.videoeditor;

import android.view.View;

import com.talrato.moment.framework.unity.AndroidToUnity;

/**
 * The play prompt plays the clips from the first to the last, and fades away.
 */
final class PromptClickListener implements View.OnClickListener {
	private final VideoEditingPage page;

	PromptClickListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.videoEditor.getItems().isEmpty()) return;
		AndroidToUnity.playClip(page.getFirstClip().id, page.getLastClip().id);
		page.showPrompt();
	}
}
