package com.talrato.moment.ui.studio.background;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The background search of BackgroundSearchActivity: pages of images for a keyword, and the
 * download of a picked image. The source names no image-search service, so a search is answered as
 * one that reached no server, with an empty page; a picked item's url is downloaded as it is.
 * Results come on the main thread.
 */
public class BackgroundSearcher {

    public static class BackgroundItem {
        public final String url;

        public BackgroundItem(String url) {
            this.url = url;
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());

    public void search(Context context, String keyword, int offset, ValueConsumer<List<BackgroundItem>> callback) {
        main.post(() -> callback.accept(new ArrayList<>()));
    }

    // onDone gets the downloaded file, or null when the download failed; onProgress gets percents.
    public void download(BackgroundItem item, ValueConsumer<File> onDone, ValueConsumer<Integer> onProgress) {
        new Thread(() -> {
            File file = fetch(item.url, onProgress);
            main.post(() -> onDone.accept(file));
        }, "BackgroundSearcher").start();
    }

    private static File fetch(String url, ValueConsumer<Integer> onProgress) {
        File target = FileUtils.cacheFile(HashUtils.hash(url), "jpg");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    if (length > 0) onProgress.accept((int) (total * 100 / length));
                }
            }
            return target;
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
