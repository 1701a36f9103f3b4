/*
 * Abstract base for components that live for one session under a ServiceManager. Subclasses
 * implement the start, stop and reset hooks, and use the owner's context to register, unregister
 * and send local broadcasts through LocalBroadcasts.
 */
package com.talrato.moment.service.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.base.LocalBroadcasts;

public abstract class SessionBase {
	/**
	 * Supplies the context for every broadcast helper below, so it must be set before any of them
	 * is called.
	 */
	protected final ServiceManager owner;

	public SessionBase(ServiceManager owner) {
		this.owner = owner;
	}

	public abstract void onStart();
	public abstract void onStop();
	public abstract void onReset();

	public Context getContext() {
		return owner.context;
	}

	/**
	 * One receiver is registered for all the given actions at once; unregisterReceiver later needs
	 * that same receiver object.
	 */
	public void registerReceiver(BroadcastReceiver receiver, String... actions) {
		LocalBroadcasts.register(owner.context, receiver, actions);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		LocalBroadcasts.unregister(owner.context, receiver);
	}

	public void sendBroadcast(Intent intent) {
		LocalBroadcasts.sendLocal(owner.context, intent);
	}
}
