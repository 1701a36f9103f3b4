/*
 * Stand-in for Google Analytics' CampaignTrackingReceiver (play-services-analytics, whose served
 * 17.x no longer has it): takes the install referrer broadcast and logs the campaign it names.
 */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        Log.i("Analytics", "install campaign " + referrer);
    }
}
