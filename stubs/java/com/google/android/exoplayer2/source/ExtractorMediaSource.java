/*
 * Stand-in for ExoPlayer 2's source.ExtractorMediaSource (com.google.android.exoplayer2, which no registry here serves):
 * a single media file at a Uri, fetched with its data source's headers.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

public final class ExtractorMediaSource implements MediaSource {
    private final Uri uri;
    private final Map<String, String> headers;

    private ExtractorMediaSource(Uri uri, Map<String, String> headers) {
        this.uri = uri;
        this.headers = headers;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri, dataSourceFactory.createDataSource().getRequestHeaders());
        }
    }

    /** Holds nothing open: the player opens the media itself. */
    @Override
    public void releaseSource(SourceInfoRefreshListener listener) {
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
