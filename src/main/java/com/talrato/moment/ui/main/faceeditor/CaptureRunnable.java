package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.PendingTask;

/**
 * Closes the camera page once it is resumed; its arguments carry is_ok to the page under it.
 */
final class CaptureRunnable implements PendingTask {
	private final FaceCameraPage page;

	CaptureRunnable(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.isAdded()) page.getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
	}
}
