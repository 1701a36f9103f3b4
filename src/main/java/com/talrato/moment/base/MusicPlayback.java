package com.talrato.moment.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * The studio's background music: one track at a time, set, prepared and started in a chain;
 * pause and resume follow the recording.
 */
public class MusicPlayback {
	private final Context context;
	private MediaPlayer player;
	private Uri uri;

	public MusicPlayback(Context context) {
		this.context = context;
	}

	public final MusicPlayback setUri(Uri uri) {
		release();
		this.uri = uri;
		return this;
	}

	// A track that can't be read leaves the playback silent.
	public final MusicPlayback prepare() {
		if (uri == null || player != null) return this;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, uri);
			mp.setLooping(true);
			mp.prepare();
			player = mp;
		} catch (IOException | RuntimeException e) {
			mp.release();
		}
		return this;
	}

	public final void start() {
		if (player != null) player.start();
	}

	public final boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public final void pause() {
		if (isPlaying()) player.pause();
	}

	public final void resume() {
		if (player != null && !player.isPlaying()) player.start();
	}

	public final void release() {
		if (player != null) player.release();
		player = null;
	}
}
