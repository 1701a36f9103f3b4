/*
 * Sends, registers and unregisters in-process broadcasts through LocalBroadcastManager, logging
 * each sent intent unless its action is ignored. Every call goes through the application context,
 * so senders and receivers reach the same manager whatever context they pass.
 */
package com.talrato.moment.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talrato.moment.util.CommonUtils;

import java.util.List;

public class LocalBroadcasts
{
  private static final String TAG = "l";

  private static final List<String> ignoredActions = com.google.common.collect.Lists.newArrayList();

  public static void sendLocal(Context context, Intent intent)
  {
    // A null context makes each method here return without doing anything.
    if (context == null) return;
    // An action is left out of the log when it is listed or equals ev_sensor_changed in any letter
    // case; the intent is sent either way.
    if (!ignoredActions.contains(intent.getAction()) && !"ev_sensor_changed".equalsIgnoreCase(intent.getAction())) {
      Logger.warn(TAG, "send { act=" + intent.getAction() + ", extras=" + CommonUtils.bundleToString(intent.getExtras()) + " }");
    }
    LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
  }

  public static void register(Context context, BroadcastReceiver receiver, String... actions)
  {
    if (context == null) return;
    IntentFilter filter = new IntentFilter();
    // With no actions the filter matches nothing.
    for (String act : actions) filter.addAction(act);
    LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, filter);
  }

  public static void unregister(Context context, BroadcastReceiver receiver)
  {
    if (context == null) return;
    LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(receiver);
  }

  public static void addIgnoredAction(String action)
  {
    if (!ignoredActions.contains(action))
      ignoredActions.add(action);
  }
}
