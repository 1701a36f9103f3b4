package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.PhotoListener;

/**
 * The picture taken goes to the page's face task, which opens it in the preview.
 */
final class PictureTakenCallback implements PhotoListener {
	private final FaceCameraPage page;

	PictureTakenCallback(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onPhotoTaken(byte[] jpeg) {
		page.newFaceTask().execute(jpeg);
	}
}
