package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.LoadingOverlay;

/**
 * Ends the loading that MainPage.show2 starts: the first of UnityReady and RenderScriptLoadReady
 * stops it listening, hides the overlay and shows the main tips.
 */
final class UnityReadyReceiver extends BroadcastReceiver {
	private final MainPage page;

	UnityReadyReceiver(MainPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		TalratoFragment.stopListeningBroadcasts(this);
		LoadingOverlay.hide();
		if (page.isAdded()) page.showMainTips();
	}
}
