package com.talrato.moment.ui.main.face;

import android.view.WindowManager;
import android.view.animation.Animation;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;

/**
 * The custom faces page has slid out: it goes, touches come back, and the main page's controls
 * and Unity's frames return.
 */
final class PageCloseListener implements ValueConsumer<Animation> {
	private final TalratoActivity activity;
	private final MainPage mainPage;

	PageCloseListener(TalratoActivity activity, MainPage mainPage) {
		this.activity = activity;
		this.mainPage = mainPage;
	}

	@Override
	public void accept(Animation animation) {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		FragmentHelper.removePage(mainPage, CustomFacePage.TAG);
		mainPage.restoreFromTips();
	}
}
