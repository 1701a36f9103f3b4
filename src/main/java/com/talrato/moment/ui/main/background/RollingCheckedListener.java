package com.talrato.moment.ui.main.background;

import android.widget.CompoundButton;

import com.talrato.moment.Talrato;

/**
 * The rolling switch of the background tab: on, the Talrato backgrounds take turns.
 */
final class RollingCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final BackgroundPage page;

	RollingCheckedListener(BackgroundPage page) {
		this.page = page;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		Talrato.dataManager.backgrounds.setRollingEnabled(checked);
	}
}
