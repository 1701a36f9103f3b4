/*
 * Runs when the music page's closing animation ends: the window takes touches again, the music
 * page view is hidden and the main page brings back its recording controls.
 */
package com.talrato.moment.ui.main.music;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.ui.main.MainPage;

/**
 * The music page has slid out: it hides, touches come back and the recording controls return.
 */
final class CloseTransitionEnd implements ValueConsumer<Animation> {
	private final TalratoActivity activity;
	private final MainPage mainPage;
	private final MusicPage musicPage;

	CloseTransitionEnd(TalratoActivity activity, MainPage mainPage, MusicPage musicPage) {
		this.activity = activity;
		this.mainPage = mainPage;
		this.musicPage = musicPage;
	}

	@Override
	public void accept(Animation animation) {
		// Clearing the not-touchable flag lets the window receive touches again.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		mainPage.hideView(R.id.music_page);
		mainPage.restoreFromTips();
	}
}
