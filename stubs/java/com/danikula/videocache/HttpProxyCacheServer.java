/*
 * Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache, which no registry
 * here serves): a caching HTTP proxy on 127.0.0.1. getProxyUrl gives the cached file when a URL is
 * fully cached, else a URL of this proxy; the proxy fetches the original, streams it to the player
 * and keeps it in <cache dir>/video-cache under the generator's name, keeping at most
 * maxCacheFilesCount files (the least recently used go first).
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpProxyCacheServer {
    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern RANGE = Pattern.compile("[Rr]ange:\\s*bytes=(\\d+)-");

    private final File cacheRoot;
    private final int maxFiles;
    private final FileNameGenerator names;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    public static class Builder {
        private final Context context;
        /**
         * This stub caps the cache by file count, and by default it keeps every file. The
         * library's builder limits the total cache size by default, at 512 MB.
         */
        private int maxFiles = Integer.MAX_VALUE;
        private FileNameGenerator names = ProxyCacheUtils::computeMD5;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder maxCacheFilesCount(int count) {
            maxFiles = count;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator generator) {
            names = generator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(new File(context.getCacheDir(), "video-cache"), maxFiles, names);
        }
    }

    HttpProxyCacheServer(File cacheRoot, int maxFiles, FileNameGenerator names) {
        this.cacheRoot = cacheRoot;
        this.maxFiles = maxFiles;
        this.names = names;
        cacheRoot.mkdirs();
        try {
            server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy cache can't listen", e);
        }
        Thread accept = new Thread(this::acceptLoop, TAG);
        accept.setDaemon(true);
        accept.start();
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    public String getProxyUrl(String url) {
        File cached = cacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            return String.format(Locale.US, "http://127.0.0.1:%d/%s", server.getLocalPort(), URLEncoder.encode(url, "UTF-8"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File cacheFile(String url) {
        return new File(cacheRoot, names.generate(url));
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                Log.w(TAG, "accept: " + e);
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String request = in.readLine();
            if (request == null) return;
            long offset = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                Matcher m = RANGE.matcher(line);
                if (m.find()) offset = Long.parseLong(m.group(1));
            }
            String path = request.split(" ")[1].substring(1);
            String url = URLDecoder.decode(path, "UTF-8");
            OutputStream out = s.getOutputStream();
            File cached = cacheFile(url);
            if (cached.exists()) {
                try (InputStream file = new FileInputStream(cached)) {
                    // A cached file is always sent as video/mp4 in this stub, whatever type the
                    // original server reported.
                    sendFrom(out, file, cached.length(), offset, "video/mp4");
                }
            } else {
                fetch(url, cached, offset, out);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "serve: " + e);
        }
    }

    private static void sendFrom(OutputStream out, InputStream body, long length, long offset, String type) throws IOException {
        long skipped = 0;
        while (skipped < offset) {
            long n = body.skip(offset - skipped);
            if (n <= 0) break;
            skipped += n;
        }
        header(out, length, offset, type);
        copy(body, out, null);
    }

    private static void header(OutputStream out, long length, long offset, String type) throws IOException {
        StringBuilder h = new StringBuilder(offset > 0 ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        h.append("Accept-Ranges: bytes\r\n");
        if (length >= 0) {
            h.append("Content-Length: ").append(length - offset).append("\r\n");
            if (offset > 0) h.append(String.format(Locale.US, "Content-Range: bytes %d-%d/%d\r\n", offset, length - 1, length));
        }
        h.append("Content-Type: ").append(type == null ? "video/mp4" : type).append("\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Fetches the original; a whole fetch from the start is kept in the cache as it streams. */
    private void fetch(String url, File cached, long offset, OutputStream out) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (offset > 0) conn.setRequestProperty("Range", "bytes=" + offset + "-");
            int code = conn.getResponseCode();
            if (code >= 400) {
                out.write(("HTTP/1.1 " + code + " ERROR\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = conn.getContentLengthLong();
            boolean partial = code == HttpURLConnection.HTTP_PARTIAL;
            header(out, length < 0 ? -1 : (partial ? length + offset : length), partial ? offset : 0, conn.getContentType());
            if (partial || offset > 0) {
                copy(conn.getInputStream(), out, null);
                return;
            }
            File part = new File(cached.getPath() + ".download");
            try (InputStream body = conn.getInputStream(); OutputStream file = new FileOutputStream(part)) {
                copy(body, out, file);
            }
            if (length < 0 || part.length() == length) {
                part.renameTo(cached);
                trim();
            } else {
                part.delete();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out, OutputStream copy) throws IOException {
        byte[] buf = new byte[64 * 1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            if (copy != null) copy.write(buf, 0, n);
            try {
                out.write(buf, 0, n);
            } catch (IOException e) {
                if (copy == null) throw e;
                out = OutputStream.nullOutputStream(); // the player went away: finish the cache file
            }
        }
        out.flush();
    }

    private synchronized void trim() {
        File[] files = cacheRoot.listFiles(f -> f.isFile() && !f.getName().endsWith(".download"));
        if (files == null || files.length <= maxFiles) return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - maxFiles; i++) files[i].delete();
    }
}
