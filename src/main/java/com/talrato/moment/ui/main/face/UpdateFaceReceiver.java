package com.talrato.moment.ui.main.face;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * UpdateFace: a custom face changed, so the list of faces is made again.
 */
final class UpdateFaceReceiver extends BroadcastReceiver {
	private final CustomFacePage page;

	UpdateFaceReceiver(CustomFacePage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() != null) page.setupAdapters();
	}
}
