/*
 * Stand-in for ExoPlayer 2's source.MediaSource (com.google.android.exoplayer2, which no registry here serves):
 * what the player plays: here, the media's Uri and the headers to fetch it with.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import java.util.Map;

public interface MediaSource {
    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, Object timeline, Object manifest);
    }

    void releaseSource(SourceInfoRefreshListener listener);

    Uri getUri();

    Map<String, String> getHeaders();
}
