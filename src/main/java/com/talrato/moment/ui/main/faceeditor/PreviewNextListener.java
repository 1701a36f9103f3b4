package com.talrato.moment.ui.main.faceeditor;

import android.view.View;

/**
 * The preview's next makes the face from the photo as it is placed now.
 */
final class PreviewNextListener implements View.OnClickListener {
	private final Runnable next;

	PreviewNextListener(FacePreviewPage page) {
		next = () -> page.newPreviewTask().execute();
	}

	PreviewNextListener(FacePreviewFragment page) {
		next = () -> page.createPreviewTask().execute();
	}

	@Override
	public void onClick(View v) {
		v.setEnabled(false);
		next.run();
	}
}
