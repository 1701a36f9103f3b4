/*
 * Stand-in for ExoPlayer 2's DefaultRenderersFactory (com.google.android.exoplayer2, which no registry here serves):
 * the default renderers; the stand-in's player renders through MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory implements RenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
