/*
 * Stand-in for Firebase Storage's FirebaseStorage (firebase-storage, which no registry here
 * serves). Its buckets are the file side of the app's server: an object gs://<bucket>/<path> is
 * uploaded to <files>/<bucket>/<path>, where <files> is the base URL under the key "files" of the
 * app's settings (sv-ctl.json, as SettingsManager has loaded it). That key is this stand-in's one
 * hook: the server stand-in puts its own URL there.
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

public class FirebaseStorage {
    private final FirebaseApp app;
    private final String bucket;

    private FirebaseStorage(FirebaseApp app, String bucket) {
        this.app = app;
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(FirebaseApp app, String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        return new FirebaseStorage(app, uri.getAuthority());
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    String getBucket() {
        return bucket;
    }

    /** The file side's base URL from the app's settings, or null when they name none. */
    String filesUrl() {
        try {
            Class<?> settings = Class.forName("com.talrato.moment.sdk.SettingsManager");
            Object instance = settings.getMethod("getInstance", android.content.Context.class).invoke(null, app.getApplicationContext());
            Object json = settings.getField("settings").get(instance);
            String url = ((org.json.JSONObject) json).optString("files", "");
            return url.isEmpty() ? null : url.replaceAll("/+$", "");
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
