/*
 * Receives calls from the Unity side and turns the ones that carry results into app-local
 * broadcasts. UnityBridge.initiate hands this class's name to Unity in the reflection field.
 * UnityBridge's one-shot receivers wait for the broadcast actions sent here. Methods that only log
 * send nothing, so no callback is waiting on them.
 */
package com.talrato.moment.unity.applinks;

import android.content.Intent;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.unity.applinks.model.ExportResult;
import com.google.common.collect.Lists;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class FromUnity {
    public static final String TAG = "FromUnity";
    
    public static void onInitiated() {
        Logger.debug(TAG, "onInitiated");
        // This broadcast is what lets the callback passed to UnityBridge.initiate run.
        LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.UnityInitiated"));
    }

    public static void onSetFaceTexture() {
        Logger.debug(TAG, "onSetFaceTexture");
    }

    public static void onSetAvatarAnimation() {
        Logger.debug(TAG, "onSetAvatarAnimation");
    }
    
    public static void onSetAvatarAccessory(String response) {
        Logger.debug(TAG, "onSetAvatarAccessory: " + response);
        try {
            // The reply is expected as an object whose "array" member lists accessory ids, e.g.
            // {"array":["hat_1","glasses_2"]} becomes a two-item list. On any JSONException
            // nothing is broadcast, so a callback waiting in setAvatarAccessory or
            // unsetAvatarAccessory is never called.
            List<String> accessories = JsonHelper.toStringList(new JSONObject(response).getJSONArray("array"));
            LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.UnityAccessoryUpdated")
                    .putStringArrayListExtra("data", Lists.newArrayList(accessories)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onAvatarExported(String result) {
        Logger.debug(TAG, "onAvatarExported: " + result);
        try {
            // Parcels.wrap lets the plain ExportResult ride in an Intent extra, and
            // UnityBridge.exportAvatar unwraps it with Parcels.unwrap. A parse failure again sends
            // no broadcast.
            ExportResult r = new ExportResult().fromJSONObject(new JSONObject(result));
            LocalBroadcasts.sendLocal(ApplicationLoader.appContext, new Intent("com.talrato.moment.UnityExported")
                    .putExtra("data", Parcels.wrap(r)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    public static void onErrorMessage(String error) {
        Logger.warn(TAG, "onErrorMessage: " + error);
    }
}
