package com.talrato.moment.ui.main.faceeditor;

import android.graphics.BitmapFactory;

import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.widget.LoadingDialog;

/**
 * The photo is looked at: the loading goes, the photo shows and the skin colour found (when the
 * photo shows a face) is kept.
 */
final class CaricatureListener implements ResultCallback<Integer> {
	private final FacePreviewFragment page;

	CaricatureListener(FacePreviewFragment page) {
		this.page = page;
	}

	@Override
	public void onResult(Integer skin) {
		LoadingDialog.dismiss();
		if (page.getView() == null) return;
		page.setPreviewBitmap(BitmapFactory.decodeFile(page.getOriginalPath()));
		if (skin > 0) SkinSettings.setSkin(skin);
	}
}
