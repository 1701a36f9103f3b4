package com.talrato.moment.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * Plays the voice recorded over the studio's music: one uri, from its start, paused and resumed
 * with the page. clear drops the voice.
 */
public class VoicePlayer {
	public interface Listener {
		void onPlaybackFinished();
	}

	private final Context context;
	private MediaPlayer player;
	private Uri uri;
	private Listener listener;

	public VoicePlayer(Context context) {
		this.context = context;
	}

	public final Uri getUri() {
		return uri;
	}

	public final void setUri(Uri uri) {
		stop();
		this.uri = uri;
	}

	public final void setListener(Listener listener) {
		this.listener = listener;
	}

	// Starts the voice, or goes on with it after a pause; nothing without a voice.
	public final void resume() {
		if (uri == null) return;
		if (player == null) {
			player = new MediaPlayer();
			try {
				player.setDataSource(context, uri);
				player.prepare();
			} catch (IOException | RuntimeException e) {
				player.release();
				player = null;
				return;
			}
			player.setOnCompletionListener(mp -> { if (listener != null) listener.onPlaybackFinished(); });
		}
		player.start();
	}

	public final void pause() {
		if (player != null && player.isPlaying()) player.pause();
	}

	public final void stop() {
		if (player == null) return;
		player.release();
		player = null;
	}

	public final void clear() {
		setUri(null);
	}

	public final void release() {
		stop();
		listener = null;
	}
}
