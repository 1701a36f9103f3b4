package com.talrato.moment.ui.main.videoeditor;

import android.view.View;
import android.view.animation.Animation;

import com.talrato.moment.callback.ValueConsumer;

/**
 * The play prompt is gone once it has faded out.
 */
final class PromptAnimationListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;

	PromptAnimationListener(VideoEditingPage page) {
		this.page = page;
	}

	@Override
	public void accept(Animation animation) {
		page.promptImage.setVisibility(View.GONE);
	}
}
