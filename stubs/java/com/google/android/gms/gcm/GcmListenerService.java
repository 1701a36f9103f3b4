/*
 * Stand-in for GcmListenerService (play-services-gcm, which no registry here serves and which
 * needs Google Play services on a device). A push arrives as on a phone, as the intent
 * com.google.android.c2dm.intent.RECEIVE started on the app's service, its extras the message's
 * data and "from" the sender; each is handed to onMessageReceived on a worker thread, in order.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private int pending;

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        String from = data.getString("from");
        data.remove("from");
        synchronized (this) {
            pending++;
        }
        worker.execute(() -> {
            try {
                onMessageReceived(from, data);
            } finally {
                synchronized (this) {
                    if (--pending == 0) stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
