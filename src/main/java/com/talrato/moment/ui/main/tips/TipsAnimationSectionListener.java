package com.talrato.moment.ui.main.tips;

import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.ui.main.MainPage;

/**
 * While the choose-animation tip shows, picking a section of the animation tab ends it: the tip
 * goes, the animation tab stops reporting its sections and the main page's tabs work again.
 */
final class TipsAnimationSectionListener implements ValueCallback<Integer> {
	private final TipsChooseAnimationFragment tip;
	private final MainPage mainPage;

	TipsAnimationSectionListener(TipsChooseAnimationFragment tip, MainPage mainPage) {
		this.tip = tip;
		this.mainPage = mainPage;
	}

	@Override
	public void onValue(Integer index) {
		mainPage.getAnimationPage().setListener(null);
		mainPage.getMainPageTab().setEnabled(true);
		mainPage.getChildFragmentManager().beginTransaction().remove(tip).commitAllowingStateLoss();
	}
}
