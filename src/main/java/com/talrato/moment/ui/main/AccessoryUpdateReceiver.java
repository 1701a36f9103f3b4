package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The accessory tab lists again when the equipped items or the focused character change, so the
 * equipped item is marked.
 */
final class AccessoryUpdateReceiver extends BroadcastReceiver {
	private final AccessoryPage page;

	AccessoryUpdateReceiver(AccessoryPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (page.getView() != null) page.refreshTab();
	}
}
