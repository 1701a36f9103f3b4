package com.talrato.moment.ui.main.music;

import android.view.View;

/**
 * The picker's back: nothing picked, as the back key.
 */
final class PickerBackListener implements View.OnClickListener {
	private final MusicPickerActivity activity;

	PickerBackListener(MusicPickerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onBackPressed();
	}
}
