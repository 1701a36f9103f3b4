package com.talrato.moment.ui.main.videoeditor;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The trashcan's panel shows once the trashcan has faded in.
 */
final class TrashcanShowListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;

	TrashcanShowListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.trashcanPanel.setVisibility(View.VISIBLE);
	}
}
