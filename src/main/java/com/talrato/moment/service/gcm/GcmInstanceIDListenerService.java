package com.talrato.moment.service.gcm;

import android.content.Intent;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.util.ViewUtils;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Queues a fresh registration whenever the Instance ID token changes, so the server learns the new
 * token.
 */
public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        // The upgrade check is posted separately and does not hold up the registration below.
        ViewUtils.postRunnable(ApplicationLoader::upgradeIfNeeded);

        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        GcmRegistrationIntentService.enqueue(this, new Intent());
    }
}
