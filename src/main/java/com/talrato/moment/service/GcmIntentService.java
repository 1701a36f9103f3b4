/*
 * Handles incoming cloud messages on the intent service's worker thread. A non-empty message of
 * the plain message type is logged. If the app instance is absent, the message text becomes a
 * notification that opens TalratoActivity with the message extras. The text comes from the body
 * extra; when that is missing, it comes from the string resource named by loc-key, formatted with
 * the first loc-args element. After handling, the intent is passed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package com.talrato.moment.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.talrato.moment.Talrato;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.ErrorLogger;
import com.talrato.moment.util.BundleFormatter;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Posts a notification for incoming GCM messages while Talrato.instance is null.
 */
public class GcmIntentService extends IntentService {
  private static final String TAG = GcmIntentService.class.getSimpleName();

  public GcmIntentService() { super(TAG); }

  @Override
  protected void onHandleIntent(final Intent intent) {
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);
    Bundle extras = intent.getExtras();

    // Other message types, and messages with empty extras, are not handled beyond completing the
    // intent.
    if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_GCM.equals(messageType)) {
      ErrorLogger.d(TAG, BundleFormatter.format(extras));

      // While Talrato.instance is set, the message is only logged and no notification is posted.
      if (Talrato.instance == null) {
        String locKey = null;
        JSONArray locArgs = null;
        String body = extras.getString("body");

        // Without a literal body, the text is built from a localized resource. loc-key names a
        // string resource, and loc-args is a JSON array whose first element fills that resource's
        // format argument.
        if (body == null) {
          try {
            locKey = extras.getString("loc-key");
            if (extras.containsKey("loc-args")) {
              locArgs = new JSONArray(extras.getString("loc-args"));
            }

            try {
              // An unknown key makes getIdentifier return 0, and getString then throws. That
              // failure, and any other here, is caught and leaves body null, so no notification is
              // posted.
              body = getString(getResources().getIdentifier(locKey, "string", getPackageName()),
                               locArgs != null ? locArgs.getString(0) : null);
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
          catch (JSONException e) {
            // A malformed loc-args array also leaves body null.
            e.printStackTrace();
          }
        }

        if (body != null) {
          Intent notificationIntent = new Intent(this, TalratoActivity.class);
          if (extras != null) notificationIntent.putExtras(extras);

          // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
          // code 0, so a tap opens the activity with the latest message's extras.
          PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
              PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
          // Notification id 0 is fixed, so each new message replaces the previous notification
          // instead of adding another. Auto-cancel removes it once tapped.
          Notification notification = new NotificationCompat.Builder(this)
              .setContentTitle(getText(R.string.app_name))
              .setContentText(body)
              .setDefaults(Notification.DEFAULT_ALL)
              .setSmallIcon(R.drawable.app_icon)
              .setAutoCancel(true)
              .setContentIntent(contentIntent)
              .build();

          ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(0, notification);
        }
      }
    }

    // Reached whether or not a notification was posted.
    GcmBroadcastReceiver.completeWakefulIntent(intent);
  }
}
