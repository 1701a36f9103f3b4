package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * One of the two flash options: the flash takes that mode and the menu shows the others.
 */
final class FlashOptionClickListener implements View.OnClickListener {
	private final FaceCameraPage page;
	private final int option;

	FlashOptionClickListener(FaceCameraPage page, int option) {
		this.page = page;
		this.option = option;
	}

	@Override
	public void onClick(View v) {
		page.changeFlashMode(option);
		page.updateFlashControl();
	}
}
