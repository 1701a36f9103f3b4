package com.talrato.moment.ui.main.music;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.ui.main.MainPage;

/**
 * The music page has slid in: touches come back and it plays the recording over the music.
 */
final class OpenTransitionEnd implements ValueConsumer<Animation> {
	private final TalratoActivity activity;
	private final MainPage mainPage;
	private final MusicPage musicPage;

	OpenTransitionEnd(TalratoActivity activity, MainPage mainPage, MusicPage musicPage) {
		this.activity = activity;
		this.mainPage = mainPage;
		this.musicPage = musicPage;
	}

	@Override
	public void accept(Animation animation) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		if (musicPage != null) musicPage.onViewVisibilityChanged(true);
	}
}
