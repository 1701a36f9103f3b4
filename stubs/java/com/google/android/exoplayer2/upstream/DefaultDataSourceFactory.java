/*
 * Stand-in for ExoPlayer 2's upstream.DefaultDataSourceFactory (com.google.android.exoplayer2, which no registry here serves):
 * data sources that send the app's user agent.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
    }

    @Override
    public DataSource createDataSource() {
        Map<String, String> headers = Collections.singletonMap("User-Agent", userAgent);
        return () -> headers;
    }
}
