/*
 * Turns incoming push messages into Android notifications. onMessageReceived drops messages when
 * ApplicationLoader shows a current activity that is not started. Otherwise it takes the text from
 * "body", or formats a string resource named by "loc-key" with "loc-args". It then hands the text
 * to showNotification, which gets a tap intent from PushIntentFactory. The notification is posted
 * through the channel or the legacy builder path, depending on the Android version. Both paths
 * share the static counters and per-group maps below, so every summary id and child id is unique
 * for the life of the process.
 */
package com.talrato.moment.service.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.CommonUtils;
import com.talrato.moment.util.DeviceUtils;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;

public class GcmPushListenerService extends GcmListenerService {

    private static final String TAG = GcmPushListenerService.class.getSimpleName();

    /**
     * Summary-notification ids are handed out from 0 upward, one per new group.
     */
    private static final AtomicInteger groupIdCounter = new AtomicInteger(0);

    /**
     * Child ids start at 100, so they stay clear of summary ids while fewer than 100 groups exist.
     */
    private static final AtomicInteger notificationIdCounter = new AtomicInteger(100);

    /**
     * Caches the one summary notification built for each group, so later messages reuse and repost
     * it instead of building a new one.
     */
    private static final Map<String, Notification> groupNotifications = Maps.newHashMap();

    private static final Map<String, Integer> groupIds = Maps.newHashMap();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Logger.debug(TAG, "onMessageReceived: " + CommonUtils.bundleToString(data) + " from: " + from);

        // A message goes on only when no activity is current or ApplicationLoader.isStarted is
        // set; otherwise it is dropped before any parsing.
        boolean alert = ApplicationLoader.currentActivity == null || ApplicationLoader.isStarted;
        if (!alert) return;

        String message;
        try {
            message = data.getString("body");
            // Without a body, the text comes from a string resource named by loc-key. For example,
            // loc-key "k" with loc-args ["a","b"] becomes getString(id, "a", "b").
            if(TextUtils.isEmpty(message)) {
                String loc_key = data.getString("loc-key");
                // loc-args arrives as a JSON array in string form; each element is read back as a
                // string format argument.
                JSONArray loc_args = data.containsKey("loc-args") ? new JSONArray(data.getString("loc-args")): null;
                Object[] args = null;
                if (loc_args != null) {
                    args = new Object[loc_args.length()];
                    for (int i = 0, length = loc_args.length(); i < length; ++i) {
                        args[i] = loc_args.getString(i);
                    }
                }
                int id = getResources().getIdentifier(loc_key, "string", getPackageName());
                if (id != 0) {
                    message = getString(id, args);
                } else {
                    // If no resource matches the key, the raw key itself is shown.
                    message = loc_key;
                }
            }
        } catch (Exception e) {
            // Any failure, such as loc-args that are not valid JSON, leaves the message null, so
            // no notification is posted.
            message = null;
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(message)) {
            showNotification(message, "talrato", data);
        }
    }

    public void showNotification(CharSequence message, String group, Bundle bundle) {
        Logger.debug(TAG, "notify { group=" + group + ", message=" + message + " }");

        final String name = getString(R.string.app_name);
        // The tap intent is built from the full payload, so PushIntentFactory decides which screen
        // opens.
        Intent intent = PushIntentFactory.buildIntent(this, bundle);
        PendingIntent contentIntent =
                PendingIntent.getActivity(this, (int) (System.currentTimeMillis() & 0xFFFFFFF), intent, PendingIntent.FLAG_IMMUTABLE);
        final NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Android O and later require a notification channel; older versions take the legacy path,
        // which builds the same notifications without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifyWithChannel(nm, name, name, message, group, contentIntent);
        } else {
            notifyLegacy(nm, name, message, group, contentIntent);
        }
    }

    /**
     * The app name is passed as both channel name and channel id, and the channel is created only
     * on the first call.
     */
    private void notifyWithChannel(final NotificationManager nm, String name, String channelId, CharSequence message, String group, PendingIntent contentIntent) {
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_HIGH);

            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            nm.createNotificationChannel(channel);
        }

        Notification groupNotification = groupNotifications.get(group);
        if (groupNotification == null) {
            groupNotification = new Notification.Builder(this)
                    .setContentText("summary: " + group)
                    .setSmallIcon(DeviceUtils.isLollipopOrLater() ? R.drawable.ic_stat_talrato_sbi : R.drawable.notification_logo)
                    .setColor(getColor(R.color.accent))
                    .setGroupSummary(true)
                    .setGroup(group)
                    .setChannelId(channelId)
                    .build();

            groupNotifications.put(group, groupNotification);
            groupIds.put(group, groupIdCounter.getAndIncrement());

            Logger.warn(TAG, "Create group notification: " + groupIds.get(group) + ":" + group);
        }

        // The cached summary's tap intent is replaced with the newest message's intent. Reposting
        // it under the same group id replaces the shown summary, so tapping it opens the latest
        // push.
        groupNotification.contentIntent = contentIntent;
        final Notification mNotification = new NotificationCompat.Builder(this, name)
                .setContentText(message)
                .setColor(getColor(R.color.accent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Color.WHITE)
                .setSmallIcon(R.drawable.ic_stat_talrato_sbi)
                .setAutoCancel(true)
                .setGroup(group)
                .setContentIntent(contentIntent)
                .setChannelId(channelId)
                .build();

        nm.notify(groupIds.get(group), groupNotification);
        // Each message takes a fresh id, so messages stack inside the group rather than replacing
        // each other.
        nm.notify(notificationIdCounter.getAndIncrement(), mNotification);
    }

    /**
     * Same flow as notifyWithChannel without a channel. Colors are read through ContextCompat
     * because Context.getColor needs API 23.
     */
    private void notifyLegacy(final NotificationManager nm, String name, CharSequence message, String group, PendingIntent contentIntent) {
        Notification groupNotification = groupNotifications.get(group);
        if (groupNotification == null) {
            groupNotification = new Notification.Builder(this)
                    .setContentText("summary: " + group)
                    .setSmallIcon(DeviceUtils.isLollipopOrLater() ? R.drawable.ic_stat_talrato_sbi : R.drawable.notification_logo)
                    .setColor(ContextCompat.getColor(this, R.color.accent))
                    .setGroupSummary(true)
                    .setGroup(group)
                    .build();

            groupNotifications.put(group, groupNotification);
            groupIds.put(group, groupIdCounter.getAndIncrement());

            Logger.warn(TAG, "Create group notification: " + groupIds.get(group) + ":" + group);
        }

        groupNotification.contentIntent = contentIntent;
        final Notification mNotification = new NotificationCompat.Builder(this, name)
                .setContentText(message)
                .setColor(ContextCompat.getColor(this, R.color.accent))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setDefaults(Color.WHITE)
                .setSmallIcon(DeviceUtils.isLollipopOrLater() ? R.drawable.ic_stat_talrato_sbi : R.drawable.notification_logo)
                .setAutoCancel(true)
                .setGroup(group)
                .setContentIntent(contentIntent)
                .build();

        nm.notify(groupIds.get(group), groupNotification);
        nm.notify(notificationIdCounter.getAndIncrement(), mNotification);
    }

}
