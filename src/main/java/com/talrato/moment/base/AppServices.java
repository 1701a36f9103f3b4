package com.talrato.moment.base;

import android.content.BroadcastReceiver;
import android.content.Intent;

/**
 * The older studio's name for AppContext's services: preferences by class, and the local
 * broadcasts (send, unregister).
 */
public final class AppServices {
	private static final Broadcasts broadcasts = new Broadcasts();

	private AppServices() {}

	public static <T> T get(Class<T> cls) {
		return AppContext.get(cls);
	}

	public static Broadcasts broadcaster() {
		return broadcasts;
	}

	public static final class Broadcasts {
		public void send(Intent intent) {
			AppContext.getBroadcaster().broadcast(intent);
		}

		public void unregister(BroadcastReceiver receiver) {
			AppContext.getBroadcaster().unlisten(receiver);
		}
	}
}
