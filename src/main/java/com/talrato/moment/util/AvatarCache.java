/*
 * Resolves the current user's walk, run, idle and avatar files, and downloads avatar WebP images
 * from CDN URLs with a 30-minute local cache. downloadAvatarWebp first serves a fresh local copy.
 * If a download of the same URL is already running, it queues the callback in a static map keyed
 * by URL. Otherwise it starts a download whose success handler drains that map and then calls its
 * own callback. The map is the only state shared between calls, and it lives as long as the
 * process.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class AvatarCache {

    private static final String TAG = "";

    /**
     * 96 below API 23 (Marshmallow) and 144 from then on.
     */
    public static final int AVATAR_SIZE = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? 96 : 144;

    /**
     * Holds, for each URL being downloaded, one consumer that chains every caller that arrived
     * while that download was already running, in arrival order.
     */
    private static HashMap<String, ValueConsumer<File>> internetFilesMap = new HashMap<>();

    public static File getWalkFile() {
        return FileUtils.getAnimationFile(AccountStore.getCurrentUserId() + "_walk");
    }

    public static File getRunFile() {
        return FileUtils.getAnimationFile(AccountStore.getCurrentUserId() + "_run");
    }

    public static File getIdleFile() {
        return FileUtils.getImageFile(AccountStore.getCurrentUserId() + "_idle");
    }

    /**
     * The flag is passed through as the withFace choice of buildWebpUrl, and the resulting URL
     * string is what names the image file.
     */
    public static File getAvatarFile(boolean local) {
        return FileUtils.getImageFile(buildWebpUrl(AccountStore.getCurrentUserId(), local));
    }

    /**
     * An empty or null suffix selects the format that takes only the key, twice; otherwise the
     * suffix is appended as a third argument.
     */
    public static String buildAvatarUrl(String key, String suffix) {
        return SettingsManager.CdnSection.buildUrl("", TextUtils.isEmpty(suffix)
                ? String.format("", key, key)
                : String.format("", key, key, suffix));
    }

    public static String buildWebpUrl(String key, boolean withFace) {
        return SettingsManager.CdnSection.buildUrl("", String.format(withFace ? "" : "", key, key));
    }

    /**
     * Same as the full form, but download failures are not reported to the caller.
     */
    public static void downloadAvatarWebp(Context context, String key, String suffix, ValueConsumer<File> onDone) {
        downloadAvatarWebp(context, key, suffix, onDone, null);
    }

    public static void downloadAvatarWebp(Context context, String key, String suffix, ValueConsumer<File> onDone, ValueConsumer<Integer> onProgress) {
        String from = buildAvatarUrl(key, suffix);
        File file = FileUtils.getAvatarWebpFile(key, suffix);

        // The cache check is based on age: a file last modified 40 minutes ago is deleted and
        // fetched again, while one modified 10 minutes ago is handed to onDone at once with no
        // network call.
        if (FileUtils.exists(file)) {// local
            if ((System.currentTimeMillis() - file.lastModified()) > TimeUnit.MINUTES.toMillis(30)) {
                Logger.debug(TAG, "[downloadAvatarWebp] delete avatar webp while the lastModified time exceeding 3 minutes.");
                file.delete();
            } else {
                Logger.debug(TAG, "[downloadAvatarWebp] come from local -> from: " + from + "" + file);
                if (null != onDone) onDone.accept(file);
                return;
            }
        }

        // Detects an in-flight request for this exact URL so that a second download of the same
        // file is not started.
        boolean downloading = DownloadManager.getInstance(context).hasRequest("", from);

        Logger.debug(TAG, "[downloadAvatarWebp] come from server -> from: " + from + "" + file + ", downloading: " + downloading);
        if (downloading && onDone != null) {
            // Let's store it to be invoked later, after the waiters stored before it
            ValueConsumer<File> waiting = internetFilesMap.get(from);
            // Chaining keeps the order: with waiter A already stored, adding B stores f -> { A; B
            // }, and a later C wraps that again.
            internetFilesMap.put(from, null == waiting ? onDone : f -> { waiting.accept(f); onDone.accept(f); });
        } else {
            DownloadManager.getInstance(context).download("", from, file, new TransferListener<DownloadRequest>() {
                @Override
                public void onSuccess(DownloadRequest request) {
                    Logger.debug(TAG, "[downloadAvatarWebp] " + from + " download complete");
                    // Invoke the delayed callback for downloading
                    ValueConsumer<File> onInternetDone = internetFilesMap.remove(from);
                    if (null != onInternetDone) {
                        onInternetDone.accept(file);
                    }

                    // Skips onDone when it is the very consumer stored as the waiter, so that one
                    // object is not called twice for the same file.
                    if (null != onDone && onDone != onInternetDone) {
                        onDone.accept(file);
                    }
                }

                @Override
                public void onFailure(DownloadRequest request, int code) {
                    super.onFailure(request, code);
                    // On failure onProgress receives the failure code, and any waiters queued in
                    // the map are not called.
                    if (null != onProgress) {
                        onProgress.accept(code);
                    }
                }
            });
        }

    }
}
