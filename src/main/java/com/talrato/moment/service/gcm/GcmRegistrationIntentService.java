package com.talrato.moment.service.gcm;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.SafeJobIntentService;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.Device;
import com.talrato.moment.util.AppUtils;
import com.google.android.gms.iid.InstanceID;

public class GcmRegistrationIntentService extends SafeJobIntentService {

    private static final String TAG = GcmRegistrationIntentService.class.getSimpleName();

    /**
     * Every enqueue uses job id 1024, and enqueueWork expects the same id for this service each
     * time.
     */
    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, GcmRegistrationIntentService.class, 1024, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        try {
            String token = InstanceID.getInstance(this).getToken(
                    getResources().getString(R.string.gcm_defaultSenderId), "GCM", null);

            Logger.debug(TAG, "Registration token: " + token);

            // Send the token to the server.
            this.sendRegistrationToServer(token);

            // Notify that registration has completed.
            LocalBroadcasts.sendLocal(this, new Intent("RegistrationIdRefresh").putExtra("data", token));
        } catch (Exception e) {
            e.printStackTrace();
            // If fetching or sending the token fails, retry later.

            int retry_cnt = intent.getIntExtra("fail_count", 0);
            if (retry_cnt < 60) {
                long delay = retry_cnt < 20 ? 10000 : 1800000; // 10s -> 30min
                // A fresh intent carries only the incremented count.
                Intent retryIntent = new Intent().putExtra("fail_count", retry_cnt + 1);
                ApplicationLoader.logger.postDelayed(() -> retry(retryIntent), delay);
            }
        }
    }

    private void retry(Intent intent) {
        enqueue(this, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends the registration token to the server unless it is already up to date.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(final String token) {
        final AppPrefs prefs = AppPrefs.getInstance(this);
        // An id saved under another app version reads as empty here. It then differs from the
        // token and forces a resend.
        final String regId = getRegistrationId(this);
        boolean updated = prefs.isGcmIdUpdated();

        Logger.debug(TAG, "sendRegistrationToServer> \ntoken: " + token + "\nregId: " + regId + "\nupdated: " + updated);
        // A changed token is stored and clears the local updated flag. An unchanged token that was
        // already acknowledged skips the upload.
        if (!regId.equals(token)) {
            prefs.setGcmId(token);
            updated = false;
        }

        if (updated) return;

        Device device = RestApiHelper.getDevice(this);
        device.token = token;

        // Nothing is sent unless a user is signed in. The server's answer sets the stored updated
        // flag, and an error always stores false.
        if (AccountStore.hasUser()) {
            Logger.debug(TAG, "sendRegistrationToServer (update): " + token);
            AccountApi.updateRegistration(device).then(new BooleanHandler() {
                @Override
                public void onResult(boolean success) {
                    if (success) Logger.debug(TAG, ">> registration id updated.");
                    prefs.setGcmIdUpdated(success);
                }

                @Override
                public void failWith(ResponseException exception) {
                    super.failWith(exception);
                    prefs.setGcmIdUpdated(false);
                }
            });
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p/>
     * If result is empty, the registration ID is not available (first time running
     * or needed to change (new ID, new app version or ...)
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    /** The older app's name for getRegistrationId. */
    public static String getRegistrationToken(Context context) {
        return getRegistrationId(context);
    }

    public static String getRegistrationId(Context context) {
        final AppPrefs prefs = AppPrefs.getInstance(context);
        final String regId = prefs.getGcmId();
        // A missing id and a version mismatch both return an empty string, the same as never
        // registered.
        if (regId.isEmpty()) return "";

        int registeredVersion = prefs.getAppVersion();
        int currentVersion = AppUtils.getVersionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return regId;
    }

}
