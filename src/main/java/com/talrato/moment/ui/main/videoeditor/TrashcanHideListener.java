package com.talrato.moment.ui.main.videoeditor;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The trashcan's panel hides once the trashcan has faded out.
 */
final class TrashcanHideListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;

	TrashcanHideListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.trashcanPanel.setVisibility(View.INVISIBLE);
	}
}
