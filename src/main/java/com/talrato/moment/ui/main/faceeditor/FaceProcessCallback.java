package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.ValueCallback;
import com.talrato.moment.widget.LoadingOverlay;

/**
 * The photo is looked at: the loading goes, the photo shows and the skin colour found (when the
 * photo shows a face) is kept.
 */
final class FaceProcessCallback implements ValueCallback<Integer> {
	private final FacePreviewPage page;

	FaceProcessCallback(FacePreviewPage page) {
		this.page = page;
	}

	@Override
	public void onValue(Integer skin) {
		LoadingOverlay.hide();
		if (page.getView() == null) return;
		page.setPreviewBitmap(android.graphics.BitmapFactory.decodeFile(page.getPreviewPicturePath()));
		if (skin > 0) SkinSettings.setSkin(skin);
	}
}
