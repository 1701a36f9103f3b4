package com.talrato.moment.ui.main;

import android.view.View;

/**
 * Agree on the video agreement: the page goes and the video goes on to sharing.
 */
final class AgreementAcceptListener implements View.OnClickListener {
	private final VideoAgreementPage page;
	private final MainPage mainPage;

	AgreementAcceptListener(VideoAgreementPage page, MainPage mainPage) {
		this.page = page;
		this.mainPage = mainPage;
	}

	@Override
	public void onClick(View v) {
		mainPage.getChildFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
		mainPage.proceedToShare();
	}
}
