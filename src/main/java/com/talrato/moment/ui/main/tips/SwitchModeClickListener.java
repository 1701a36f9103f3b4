package com.talrato.moment.ui.main.tips;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.ui.main.MainPage;

/**
 * The switch on the mode tip switches the mode, as the animation tab's switch does, and ends the
 * tips.
 */
final class SwitchModeClickListener implements View.OnClickListener {
	private final TipsSwitchModeFragment tip;

	SwitchModeClickListener(TipsSwitchModeFragment tip) {
		this.tip = tip;
	}

	@Override
	public void onClick(View v) {
		MainPage mainPage = (MainPage) tip.getParentFragment();
		mainPage.getAnimationPage().findView(R.id.animation_page_togglebutton_switch_mode).performClick();
		TipsSwitchModeFragment.markSwitchModeTipShown();
		mainPage.getChildFragmentManager().beginTransaction().remove(tip).commitAllowingStateLoss();
	}
}
