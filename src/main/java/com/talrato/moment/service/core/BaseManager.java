package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.Broadcasts;

/**
 * A service of the older ServiceLocator: started once the locator has made it, stopped when the
 * locator is released, and cleared of the user's data at sign-out; it hears and sends the app's
 * local broadcasts.
 */
public abstract class BaseManager {
	protected final ServiceLocator locator;

	protected BaseManager(ServiceLocator locator) {
		this.locator = locator;
	}

	/** Starts the made manager (the locator's field of it). */
	static <T extends BaseManager> T started(T manager) {
		manager.onStart();
		return manager;
	}

	public Context getContext() {
		return ApplicationLoader.appContext;
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onClear() {
	}

	protected void registerReceiver(BroadcastReceiver receiver, String... actions) {
		Broadcasts.register(getContext(), receiver, actions);
	}

	protected void unregisterReceiver(BroadcastReceiver receiver) {
		Broadcasts.unregister(getContext(), receiver);
	}

	protected void sendBroadcast(Intent intent) {
		Broadcasts.send(getContext(), intent);
	}
}
