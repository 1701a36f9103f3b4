package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BootingPage's progress (ChangeProgress, in percent) and its end (ResourcePacksReady), when the
 * page takes itself away.
 */
final class BootingReceiver extends BroadcastReceiver {
	private final BootingPage page;

	BootingReceiver(BootingPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.talrato.moment.ResourcePacksReady".equals(intent.getAction())) {
			if (page.isAdded()) page.getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
			return;
		}
		// The views exist only once the content is created.
		if (page.progressBar == null) return;
		int progress = intent.getIntExtra("progress", 0);
		page.progressBar.setProgress(progress);
		page.progressText.setText(progress + "%");
	}
}
