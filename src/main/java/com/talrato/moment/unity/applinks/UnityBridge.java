/*
 * Sends commands to the Unity object "AppLinks" through UnityPlayer.UnitySendMessage and, for
 * commands that reply, hands the answer to a caller's callback. Each replying command first
 * registers a one-shot local broadcast receiver for the action FromUnity sends, and only then
 * sends the message. The receiver unregisters itself on its first broadcast. initiate passes Unity
 * the data path, the FromUnity class name and the starting avatar. resume and pause share a
 * counter so that nested callers pause Unity only once all of them have paused.
 */
package com.talrato.moment.unity.applinks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.TalratoLib;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.unity.applinks.model.ExportRequest;
import com.talrato.moment.unity.applinks.model.ExportRequest.ExportItem;
import com.talrato.moment.unity.applinks.model.ExportResult;
import com.talrato.moment.unity.applinks.model.InitiateData;
import com.unity3d.player.UnityPlayer;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.parceler.Parcels;

public class UnityBridge {
    public static final String TAG = "a";
    
    /**
     * Starts at 1, so the first pause with no resume before it already reaches 0 and pauses Unity.
     * Example: resume makes 2; pause makes 1 and sends nothing; a second pause makes 0 and sends
     * Pause.
     */
    private static final AtomicInteger resumeCount = new AtomicInteger(1);
    /**
     * Tracks whether Unity was last told to resume; in this class it is read only for logging.
     */
    private static final AtomicBoolean resumed = new AtomicBoolean();

    public static void initiate(Context context, Action callback) {
        // Registered before the message is sent so that a reply arriving right after the send
        // still finds a receiver. Because it unregisters on the first UnityInitiated broadcast,
        // the callback runs at most once per registration.
        LocalBroadcasts.register(ApplicationLoader.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcasts.unregister(ApplicationLoader.appContext, this);
                callback.call();
            }
        }, "com.talrato.moment.UnityInitiated");
        
        Collection<String> currents = AccessoryManager.getInstance(context).getWearingAccessories();
        InitiateData data = new InitiateData();
        data.path = FileUtils.getUnityDir().getPath();
        data.reflection = FromUnity.class.getName();
        data.decryptionKey = new String(TalratoLib.getGeoCipherKey());
        data.face = AccessoryManager.getInstance(context).getFaceFile().getPath();
        data.skin = AccessoryManager.getInstance(context).getCurrentId();
        data.animation = "anim_00046";
        data.defaultAccessories = AccessoryManager.DEFAULT_ACCESSORIES;
        // An empty wearing list falls back to the default set instead of sending Unity an empty
        // current list.
        data.currentAccessories = currents.isEmpty() ? AccessoryManager.DEFAULT_ACCESSORIES : currents;
        // The JSON is built here, before the key is cleared below, so the message sent to Unity
        // still carries it.
        String param = data.toString();
        // leave the decryption key out of the log
        data.decryptionKey = null;
        Logger.debug(TAG, "initiate: " + data);
        UnityPlayer.UnitySendMessage("AppLinks", "Initiate", param);
    }

    public static void disableRendering() {
        Logger.debug(TAG, "disableRendering");
        UnityPlayer.UnitySendMessage("AppLinks", "DisableRendering", "");
    }

    public static void setFaceTexture(String path) {
        Logger.debug(TAG, "setFaceTexture: " + path);
        UnityPlayer.UnitySendMessage("AppLinks", "SetFaceTexture", path);
    }

    public static void setSkinColor(String color) {
        Logger.debug(TAG, "setSkinColor: " + color);
        UnityPlayer.UnitySendMessage("AppLinks", "SetSkinColor", color);
    }

    public static void setAvatarAccessory(String ids, ValueConsumer<List<String>> callback) {
        // unsetAvatarAccessory listens for the same UnityAccessoryUpdated action. Whichever
        // receiver from either method is still registered takes the first such broadcast and then
        // removes itself.
        LocalBroadcasts.register(ApplicationLoader.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcasts.unregister(ApplicationLoader.appContext, this);
                // The list is whatever FromUnity.onSetAvatarAccessory parsed from Unity's reply.
                callback.accept(intent.getStringArrayListExtra("data"));
            }
        }, "com.talrato.moment.UnityAccessoryUpdated");
        Logger.debug(TAG, "setAvatarAccessory: " + ids);
        UnityPlayer.UnitySendMessage("AppLinks", "SetAvatarAccessory", ids);
    }

    /**
     * Same flow as setAvatarAccessory; only the Unity method name differs.
     */
    public static void unsetAvatarAccessory(String ids, ValueConsumer<List<String>> callback) {
        LocalBroadcasts.register(ApplicationLoader.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcasts.unregister(ApplicationLoader.appContext, this);
                callback.accept(intent.getStringArrayListExtra("data"));
            }
        }, "com.talrato.moment.UnityAccessoryUpdated");
        Logger.debug(TAG, "unsetAvatarAccessory: " + ids);
        UnityPlayer.UnitySendMessage("AppLinks", "UnsetAvatarAccessory", ids);
    }

    public static void exportAvatar(ExportRequest request, ValueConsumer<List<Pair<ExportItem, Integer>>> callback) {
        LocalBroadcasts.register(ApplicationLoader.appContext, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LocalBroadcasts.unregister(ApplicationLoader.appContext, this);
                // With no requested items the reply is not read at all, and the callback gets an
                // empty list.
                if (request.properties.isEmpty()) {
                    callback.accept(Collections.emptyList());
                    return;
                }
                
                // Indexes the requested items by file name so that each result entry can be
                // matched back to its request.
                Map<String, ExportItem> map = Stream.fromList(request.properties).collect(Collectors.toMap(item -> keyOf(item), item -> item));
                // Output order and size follow Unity's result list, not the request. Example:
                // request items a.png and b.png with result [{fileName: b.png, frames: 12}] gives
                // one pair (item b.png, 12). A result file name absent from the request gives a
                // pair with a null item.
                List<Pair<ExportItem, Integer>> result = Stream.fromList(((ExportResult) Parcels.unwrap(intent.getParcelableExtra("data"))).properties)
                        .map(item -> pairOf(map, item))
                        .collect(Collectors.toList());
                callback.accept(result);
            }
            
            private String keyOf(ExportItem item) {
                return item.fileName;
            }
            
            private Pair<ExportItem, Integer> pairOf(Map<String, ExportItem> map, ExportResult.Property property) {
                return new Pair<ExportItem, Integer>(map.get(property.fileName), property.frames);
            }
        }, "com.talrato.moment.UnityExported");
        // The payload carries each item's fileName, which the receiver above relies on to match
        // results.
        String param = request.toJSONObject().toString();
        Logger.debug(TAG, "exportAvatar: " + request + "\n> " + param);
        UnityPlayer.UnitySendMessage("AppLinks", "ExportAvatar", param);
    }

    public static void resume() {
        resumed.set(true);
        // Every call sends Resume whatever the count; the count only records nesting.
        int count = resumeCount.incrementAndGet();
        UnityPlayer.UnitySendMessage("AppLinks", "Resume", "");
        Logger.debug(TAG, "resume { count: " + count + ", resumed: " + resumed.get() + " }");
    }

    public static void pause() {
        // A pause with no matching resume drives the count below 0. Pause is then not sent again
        // until resumes and pauses bring the count back to exactly 0.
        int count= resumeCount.decrementAndGet();
        // Unity is paused only once every resume has been matched by a pause
        if (count == 0) {
            resumed.set(false);
            UnityPlayer.UnitySendMessage("AppLinks", "Pause", "");
        }
        Logger.debug(TAG, "pause { count: " + count + ", resume: " + resumed.get() + " }");
    }
}
