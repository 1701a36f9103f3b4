package com.talrato.moment.base;

import android.app.Activity;
import android.content.Intent;

import com.talrato.moment.util.NetworkUtils;

/**
 * What the studio looks at again when it shows: whether the phone is online, told as
 * NetworkStateChanged ("connected").
 */
public final class ResumeCheck implements Runnable {
	private final Activity activity;

	public ResumeCheck(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity == null) return;
		AppContext.getBroadcaster().broadcast(new Intent("com.talrato.moment.NetworkStateChanged").putExtra("connected", NetworkUtils.isNetworkAvailable(activity)));
	}
}
