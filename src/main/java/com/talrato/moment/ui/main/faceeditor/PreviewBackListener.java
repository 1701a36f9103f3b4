package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The preview's back goes back to the camera, as the back key does.
 */
final class PreviewBackListener implements View.OnClickListener {
	private final Runnable back;

	PreviewBackListener(FacePreviewPage page) {
		back = page::consumesBackPress;
	}

	PreviewBackListener(FacePreviewFragment page) {
		back = page::onBackPressed;
	}

	@Override
	public void onClick(View v) {
		back.run();
	}
}
