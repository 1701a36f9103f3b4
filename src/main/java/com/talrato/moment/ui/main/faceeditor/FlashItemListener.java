package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * One of the two flash items: the flash takes that mode and the menu shows the others.
 */
final class FlashItemListener implements View.OnClickListener {
	private final FaceCameraFragment page;
	private final int index;

	FlashItemListener(FaceCameraFragment page, int index) {
		this.page = page;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		page.selectFlashMode(index);
		page.updateFlashControl();
	}
}
