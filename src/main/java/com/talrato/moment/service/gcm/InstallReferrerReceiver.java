/*
 * Forwards the app-install referrer broadcast to analytics. It sends a screen-view hit with
 * campaign parameters parsed from the "referrer" extra, then passes the same intent to
 * CampaignTrackingReceiver.
 */
package com.talrato.moment.service.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.ApplicationLoader;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.HitBuilders;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = (intent == null) ? null : intent.getStringExtra("referrer");

        ApplicationLoader.tracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(referrer).build());

        // A new receiver is built per broadcast and called directly instead of being registered.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }

}
