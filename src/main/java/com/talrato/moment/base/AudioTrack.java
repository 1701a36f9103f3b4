package com.talrato.moment.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * One named sound of an AudioPlayer (a page's background music or recorded voice), played from
 * its source uri.
 */
public class AudioTrack {
	private static final String TAG = AudioTrack.class.getSimpleName();
	private final Context context;
	private MediaPlayer player;
	private boolean playing;

	AudioTrack(Context context) {
		this.context = context;
	}

	/**
	 * Prepares the track from the uri; a source that can't be read leaves the track silent.
	 */
	public final void setSource(Uri uri) {
		release();
		if (uri == null) return;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(context, uri);
			mp.prepare();
			player = mp;
		} catch (IOException | RuntimeException e) {
			Logger.debug(TAG, "can't play " + uri + ": " + e);
			mp.release();
		}
	}

	public final void play() {
		playing = true;
		if (player != null) player.start();
	}

	final void replay() {
		if (player != null) player.seekTo(0);
		play();
	}

	final void pause() {
		if (player != null && player.isPlaying()) player.pause();
	}

	final void resume() {
		if (player != null && playing) player.start();
	}

	final void release() {
		playing = false;
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
