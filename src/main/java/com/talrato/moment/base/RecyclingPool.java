package com.talrato.moment.base;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The shared HTTP client of the REST requests: one client, so its connections and threads are
 * reused by every request. TLS trusts what the platform's default trust store holds.
 */
public class RecyclingPool {
    private static OkHttpClient client;

    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS);
            try {
                X509TrustManager trustManager = getTrustManager();
                builder.sslSocketFactory(createSslSocketFactory(trustManager), trustManager);
            } catch (GeneralSecurityException e) {
                Logger.logException(e);
            }
            client = builder.build();
        }
        return client;
    }

    /** Sends the request on the shared client; the callback runs on one of its threads. */
    public static void execute(Request request, Callback callback) {
        getClient().newCall(request).enqueue(callback);
    }

    public static X509TrustManager getTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) return (X509TrustManager) manager;
        }
        throw new GeneralSecurityException("no X509TrustManager");
    }

    public static SSLSocketFactory createSslSocketFactory(X509TrustManager trustManager) throws GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { trustManager }, null);
        return context.getSocketFactory();
    }
}
