package com.talrato.moment.ui.main;

import android.view.View;

/**
 * Back on the video agreement: the page goes and nothing is shared.
 */
final class AgreementBackListener implements View.OnClickListener {
	private final VideoAgreementPage page;
	private final MainPage mainPage;

	AgreementBackListener(VideoAgreementPage page, MainPage mainPage) {
		this.page = page;
		this.mainPage = mainPage;
	}

	@Override
	public void onClick(View v) {
		mainPage.getChildFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
	}
}
