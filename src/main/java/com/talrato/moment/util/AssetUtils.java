/*
 * Copies a bundled asset into a file, or reads one as UTF-8 text, through Okio buffers. Failures
 * are logged and returned as false or an empty string rather than thrown.
 */
package com.talrato.moment.util;

import android.content.Context;

import com.talrato.moment.base.Logger;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class AssetUtils {
    private static final String TAG = "d";

    /**
     * Returns false without writing when the file exists and overwriteExist is false, or on any
     * IOException, which can leave a created but empty or partial file.
     */
    public static boolean copyAsset(Context context, String assetName, File toFile, boolean overwriteExist) {
        try {
            Logger.wtf(TAG, "copy " + assetName + " to " + toFile);
            if (!toFile.exists()) toFile.createNewFile();
            else if (!overwriteExist) return false;

            try (BufferedSource source = Okio.buffer(Okio.source(context.getAssets().open(assetName))); BufferedSink sink = Okio.buffer(Okio.sink(toFile))) {
                sink.writeAll(source);
            }
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }

        return true;
    }

    public static String readAsset(Context context, String assetName) {
        // Returns an empty string on failure, which callers cannot tell apart from an empty asset.
        try (BufferedSource s = Okio.buffer(Okio.source(context.getAssets().open(assetName)))) {
            return s.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";
    }
}
