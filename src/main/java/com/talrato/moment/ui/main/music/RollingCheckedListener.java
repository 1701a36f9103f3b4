package com.talrato.moment.ui.main.music;

import android.widget.CompoundButton;

import com.talrato.moment.Talrato;

/**
 * The rolling switch of the music tab: on, the music tracks take turns.
 */
final class RollingCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final MusicPage page;

	RollingCheckedListener(MusicPage page) {
		this.page = page;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		Talrato.app.music.setRollingEnabled(checked);
	}
}
