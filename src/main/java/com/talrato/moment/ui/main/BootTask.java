package com.talrato.moment.ui.main;

import android.content.Intent;
import android.os.AsyncTask;

import com.talrato.moment.Talrato;
import com.talrato.moment.base.AppContext;

/**
 * BootingPage's start-up work off the main thread: the older app's set-up (when it is the running
 * application), then ResourcePacksReady.
 */
final class BootTask extends AsyncTask<Void, Void, Void> {
	private final BootingPage page;

	BootTask(BootingPage page) {
		this.page = page;
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (Talrato.instance != null) Talrato.initialize();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.ChangeProgress").putExtra("progress", 100));
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.ResourcePacksReady"));
	}
}
