/*
 * Stand-in for ExoPlayer 2's upstream.TransferListener (com.google.android.exoplayer2, which no registry here serves):
 * hears of data transfers; the stand-in's player reports none.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
