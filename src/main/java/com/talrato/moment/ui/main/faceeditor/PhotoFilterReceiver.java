package com.talrato.moment.ui.main.faceeditor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * PhotoFilterSuccess: the face of this emotion is made, so the camera closes.
 */
final class PhotoFilterReceiver extends BroadcastReceiver {
	private final FaceCameraFragment page;

	PhotoFilterReceiver(FaceCameraFragment page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!page.isAdded()) return;
		page.getArguments().putBoolean("is_ok", true);
		page.finishWithDelay();
	}
}
