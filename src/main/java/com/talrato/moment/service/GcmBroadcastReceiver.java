package com.talrato.moment.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * The older push receiver: hands a GCM message to GcmIntentService, holding a wake lock until the
 * service has handled it (GcmIntentService completes the wakeful intent). Like GcmIntentService,
 * the manifest declares it not: service/gcm's GcmPushListenerService takes the pushes.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
    startWakefulService(context, intent.setComponent(service));
    setResultCode(Activity.RESULT_OK);
  }
}
