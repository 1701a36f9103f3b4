/*
 * Stand-in for ExoPlayer 2's upstream.DataSource (com.google.android.exoplayer2, which no registry here serves):
 * where media bytes come from: here, the request headers that the player sends.
 */
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }

    Map<String, String> getRequestHeaders();
}
