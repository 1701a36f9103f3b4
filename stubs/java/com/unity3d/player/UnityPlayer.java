/*
 * Stand-in for the Unity player (com.unity3d.player.UnityPlayer of a Unity Android export, which no
 * registry serves). A plain view host, no engine: it keeps the player's run state, records every
 * UnitySendMessage call, and answers the messages whose replies the app waits for, as the Unity
 * scene's scripts would: "AppLinks" Initiate, SetFaceTexture, Set/UnsetAvatarAccessory and
 * ExportAvatar call back the class named in the request's "reflection" field (ExportAvatar first
 * writes placeholder PNG frames, <exportPath>/<fileName>NNN.png, one solid figure a frame), and
 * "XcodeToUnity" ChangeState calls back UnityToAndroid.OnUnity3dReady. Replies come on the main
 * thread after the send returns, as from Unity's own thread.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    /** Frames the stand-in renders for each exported animation. */
    static final int EXPORT_FRAMES = 8;

    private static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> wearing = new LinkedHashSet<>();
    private static String reflection;

    private final Bundle settings = new Bundle();
    private boolean running;
    private boolean quit;

    public UnityPlayer(Context context) {
        super(context);
    }

    public Bundle getSettings() {
        return settings;
    }

    public void init(int glesMode, boolean trueColor) {
        settings.putInt("gles_mode", glesMode);
        // No engine is started. init only records the GLES mode in the settings bundle and marks
        // the player as running.
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void resume() {
        running = !quit;
    }

    public void quit() {
        quit = true;
        running = false;
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged: " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged: " + hasFocus);
    }

    /** The engine takes input only while it runs. */
    public boolean injectEvent(InputEvent event) {
        // The event itself is dropped, and only the return value follows the run state. Unity, by
        // contrast, passes the event on to the engine.
        return running;
    }

    /** Every message sent so far: {gameObject, method, argument}. */
    public static List<String[]> getSentMessages() {
        return new ArrayList<>(sentMessages);
    }

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        sentMessages.add(new String[] {gameObject, method, argument});
        Log.d(TAG, "UnitySendMessage " + gameObject + "." + method + "(" + argument + ")");
        // Nothing reaches a scene. The call is recorded, and answer runs later on the main looper,
        // which fakes the reply. Unity instead hands the message to the named GameObject's script
        // on the engine thread.
        new Handler(Looper.getMainLooper()).post(() -> answer(gameObject, method, argument));
    }

    private static void answer(String gameObject, String method, String argument) {
        try {
            if ("XcodeToUnity".equals(gameObject)) {
                if ("ChangeState".equals(method)) {
                    callBack("com.talrato.moment.framework.unity.UnityToAndroid", "OnUnity3dReady");
                }
                return;
            }
            if (!"AppLinks".equals(gameObject)) return;
            switch (method) {
                case "Initiate": {
                    JSONObject data = new JSONObject(argument);
                    reflection = data.optString("reflection", null);
                    synchronized (wearing) {
                        wearing.clear();
                        addAll(data.optJSONArray("currentAccessories"));
                    }
                    callBack(reflection, "onInitiated");
                    break;
                }
                case "SetFaceTexture":
                    callBack(reflection, "onSetFaceTexture");
                    break;
                case "SetAvatarAccessory":
                case "UnsetAvatarAccessory": {
                    JSONArray now;
                    synchronized (wearing) {
                        for (String id : argument.split(",")) {
                            if (id.trim().isEmpty()) continue;
                            if (method.startsWith("Set")) wearing.add(id.trim());
                            else wearing.remove(id.trim());
                        }
                        now = new JSONArray(wearing);
                    }
                    callBack(reflection, "onSetAvatarAccessory", new JSONObject().put("array", now).toString());
                    break;
                }
                case "ExportAvatar": {
                    JSONObject request = new JSONObject(argument);
                    callBack(request.optString("reflection", reflection), "onAvatarExported", export(request).toString());
                    break;
                }
                default:
                    break;
            }
        } catch (JSONException | IOException e) {
            callBack(reflection, "onErrorMessage", method + ": " + e);
        }
    }

    private static void addAll(JSONArray ids) {
        if (ids == null) return;
        for (int i = 0; i < ids.length(); i++) wearing.add(ids.optString(i));
    }

    /** Renders each requested animation as frames 1..EXPORT_FRAMES and reports them. */
    private static JSONObject export(JSONObject request) throws JSONException, IOException {
        String exportPath = request.getString("exportPath");
        File dir = new File(exportPath);
        dir.mkdirs();
        // The frames are drawn by this class, not rendered from a scene. Their colour comes from
        // the skin string's hash: the mask keeps each channel at 0x00 to 0x7f, and OR-ing with
        // 0x404040 lifts it to 0x40 to 0x7f, so the colour is always an opaque mid tone. A missing
        // skin hashes "", which gives 0x404040.
        int color = 0xff000000 | (request.optString("skin", "").hashCode() & 0x7f7f7f) | 0x404040;
        JSONArray results = new JSONArray();
        JSONArray items = request.optJSONArray("properties");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String fileName = item.getString("fileName");
            int width = item.getInt("width"), height = item.getInt("height");
            for (int frame = 1; frame <= EXPORT_FRAMES; frame++) {
                File png = new File(dir, String.format(Locale.ENGLISH, "%s%03d.png", fileName, frame));
                try (OutputStream out = new FileOutputStream(png)) {
                    writeFigure(out, width, height, color, frame);
                }
            }
            results.put(new JSONObject().put("fileName", fileName).put("frames", EXPORT_FRAMES));
        }
        return new JSONObject().put("exportPath", exportPath).put("properties", results);
    }

    /** A solid figure (head and body) on a clear ground, moved up and down by the frame number. */
    private static void writeFigure(OutputStream out, int width, int height, int color, int frame) throws IOException {
        // The figure sinks by (frame % 4) * height / 40 pixels. For a height of 400, frames 1 to 8
        // sit 10, 20, 30, 0, 10, 20, 30 and 0 pixels down.
        int bob = (frame % 4) * height / 40;
        int cx = width / 2, headY = height / 4 + bob, r = Math.max(1, Math.min(width, height) / 8);
        byte[] rows = new byte[(width * 4 + 1) * height];
        for (int y = 0; y < height; y++) {
            int o = y * (width * 4 + 1);
            rows[o] = 0;
            for (int x = 0; x < width; x++) {
                boolean head = (x - cx) * (x - cx) + (y - headY) * (y - headY) <= r * r;
                boolean body = Math.abs(x - cx) <= r && y > headY + r && y < height - height / 10 + bob - height / 20;
                int p = o + 1 + x * 4;
                if (head || body) {
                    rows[p] = (byte) (color >> 16);
                    rows[p + 1] = (byte) (color >> 8);
                    rows[p + 2] = (byte) color;
                    rows[p + 3] = (byte) 0xff;
                }
            }
        }
        DataOutputStream png = new DataOutputStream(out);
        png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 6, 0, 0, 0});
        chunk(png, "IHDR", header.toByteArray());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
            z.write(rows);
        }
        chunk(png, "IDAT", data.toByteArray());
        chunk(png, "IEND", new byte[0]);
        png.flush();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private static void callBack(String className, String method, String... args) {
        if (className == null) {
            Log.w(TAG, "no reflection class for " + method);
            return;
        }
        try {
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method m = Class.forName(className).getMethod(method, types);
            m.invoke(null, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            Log.w(TAG, "no callback " + className + "." + method, e);
        }
    }
}
