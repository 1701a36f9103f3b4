package com.talrato.moment.ui.main.faceeditor;

/**
 * Closes the camera; its arguments carry is_ok to the page under it.
 */
final class FinishRunnable implements Runnable {
	private final FaceCameraFragment page;

	FinishRunnable(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void run() {
		if (page.isAdded()) page.getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
	}
}
