package com.talrato.moment.ui.main.faceeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * UpdateFace: the face of this emotion is made, so the camera page closes.
 */
final class UpdateFaceReceiver extends BroadcastReceiver {
	private final FaceCameraPage page;

	UpdateFaceReceiver(FaceCameraPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!page.isAdded()) return;
		page.getArguments().putBoolean("is_ok", true);
		page.capture();
	}
}
