/*
 * Stand-in for Firebase Storage's UploadTask (see FirebaseStorage): sends the stream to the
 * server's file side as the body of a PUT to <files>/<bucket>/<path>, with the metadata's content
 * type and cache control, on a worker thread, reporting progress as it goes.
 */
package com.google.firebase.storage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final ExecutorService UPLOADS = Executors.newFixedThreadPool(2);

    public class TaskSnapshot {
        private final long bytesTransferred;

        TaskSnapshot(long bytesTransferred) {
            this.bytesTransferred = bytesTransferred;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }
    }

    private final StorageReference ref;
    private final InputStream stream;
    private final StorageMetadata metadata;

    UploadTask(StorageReference ref, InputStream stream, StorageMetadata metadata) {
        this.ref = ref;
        this.stream = stream;
        this.metadata = metadata;
    }

    void start() {
        inProgress = true;
        UPLOADS.execute(this::upload);
    }

    private void upload() {
        try (InputStream in = stream) {
            String base = ref.getStorage().filesUrl();
            if (base == null) throw new StorageException(StorageException.ERROR_BUCKET_NOT_FOUND, 0, "the app's settings name no file host (\"files\")", null);
            StringBuilder url = new StringBuilder(base).append('/').append(URLEncoder.encode(ref.getBucket(), "UTF-8"));
            for (String part : ref.getPath().substring(1).split("/")) url.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
            HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
            try {
                conn.setRequestMethod("PUT");
                conn.setDoOutput(true);
                conn.setChunkedStreamingMode(64 * 1024);
                if (metadata != null && metadata.getContentType() != null) conn.setRequestProperty("Content-Type", metadata.getContentType());
                if (metadata != null && metadata.getCacheControl() != null) conn.setRequestProperty("Cache-Control", metadata.getCacheControl());
                long sent = 0;
                try (OutputStream out = conn.getOutputStream()) {
                    byte[] buf = new byte[64 * 1024];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        progress(new TaskSnapshot(sent));
                    }
                }
                int code = conn.getResponseCode();
                if (code / 100 != 2) throw StorageException.fromHttp(code);
                inProgress = false;
                end.setResult(new TaskSnapshot(sent));
            } finally {
                conn.disconnect();
            }
        } catch (StorageException e) {
            inProgress = false;
            end.setException(e);
        } catch (IOException e) {
            inProgress = false;
            // Any I/O failure ends the task at once with ERROR_RETRY_LIMIT_EXCEEDED, since this
            // stub never retries a request. Firebase Storage, by contrast, retries a failed upload
            // with backoff and reports that code only once its retry time runs out.
            end.setException(new StorageException(StorageException.ERROR_RETRY_LIMIT_EXCEEDED, 0, "upload of " + ref + " failed: " + e, e));
        }
    }
}
