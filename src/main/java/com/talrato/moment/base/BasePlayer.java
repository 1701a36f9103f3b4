/*
 * Wraps an exoplayer2 SimpleExoPlayer that is built on first need behind an API that reports
 * ExoPlayer 1 listener states. prepare loads a uri paused and announces preparing by hand; the
 * inner event listener maps every later exoplayer2 state into the old numbering, stores it in
 * state and passes it to each registered listener. The surface and the play-when-ready flag are
 * kept here, so a player built later still gets the surface, and isPlaying can answer without
 * asking the player. release drops the player, and the next call that needs one builds a fresh
 * instance.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.talrato.moment.R;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * The older feed and VR players' player: plays one uri onto a surface through the newer
 * exoplayer2 player (as VideoPlayer builds it), and tells its ExoPlayer 1 listeners the states in
 * ExoPlayer 1's numbering (preparing when a uri is prepared, then buffering, ready and ended).
 */
public class BasePlayer {
	public interface CompletionListener<T> {
		void onCompletion(T view);
	}

	public interface BufferingUpdateListener<T> {
		void onBufferingUpdate(T view, int percent);
	}

	public interface PreparedListener<T> {
		void onPrepared(T view);
	}

	public interface RenderingListener<T> {
		void onRendering(T view);
	}

	private final Context context;
	private final List<ExoPlayer.Listener> listeners = new ArrayList<ExoPlayer.Listener>();
	private SimpleExoPlayer player;
	private Surface surface;
	private boolean playWhenReady;
	private int state = ExoPlayer.STATE_IDLE;

	private final Player.EventListener eventListener = new Player.EventListener() {
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// exoplayer2: 1 idle, 2 buffering, 3 ready, 4 ended; ExoPlayer 1 adds preparing as 2.
			notifyState(playWhenReady, playbackState == Player.STATE_IDLE ? ExoPlayer.STATE_IDLE : playbackState + 1);
		}

		@Override
		public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
			// Each exoplayer2 error is wrapped in an ExoPlayer 1 exception; the list is copied so
			// a listener can remove itself while it is being told.
			for (ExoPlayer.Listener l : new ArrayList<ExoPlayer.Listener>(listeners)) l.onPlayerError(new ExoPlaybackException(error));
		}
	};

	public BasePlayer(Context context) {
		// The application context is kept when there is one, so the player holds no activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Builds the player with an adaptive track selector and hands it any surface that setSurface
	 * stored before the player existed.
	 */
	private SimpleExoPlayer player() {
		if (player == null) {
			com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
					new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter()));
			player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(context, new com.google.android.exoplayer2.DefaultRenderersFactory(context), trackSelector, new DefaultLoadControl());
			player.addListener(eventListener);
			if (surface != null) player.setVideoSurface(surface);
		}
		return player;
	}

	/**
	 * The state is stored before listeners run, so isPlaying and getBufferedPercentage already see
	 * the new state inside a callback.
	 */
	private void notifyState(boolean playWhenReady, int state) {
		this.state = state;
		for (ExoPlayer.Listener l : new ArrayList<ExoPlayer.Listener>(listeners)) l.onPlayerStateChanged(playWhenReady, state);
	}

	public final void addListener(ExoPlayer.Listener listener) {
		listeners.add(listener);
	}

	public final void removeListener(ExoPlayer.Listener listener) {
		listeners.remove(listener);
	}

	public final void setSurface(Surface surface) {
		this.surface = surface;
		if (player != null) player.setVideoSurface(surface);
	}

	/**
	 * Prepares the uri, paused at its start.
	 */
	public void prepare(String uri) {
		SimpleExoPlayer p = player();
		// Stopping first drops the earlier media before the new source is prepared, and
		// playWhenReady is cleared so the new uri waits paused at its start.
		p.stop();
		p.prepare(new com.google.android.exoplayer2.source.ExtractorMediaSource.Factory(
				new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(context, context.getString(R.string.app_name), null)).createMediaSource(Uri.parse(uri)));
		p.setPlayWhenReady(playWhenReady = false);
		// exoplayer2 has no preparing state, so it is sent here; the player's own buffering report
		// follows as 3.
		notifyState(false, ExoPlayer.STATE_PREPARING);
	}

	/**
	 * Prepares the uri and plays it.
	 */
	public void load(String uri) {
		prepare(uri);
		start();
	}

	public final void start() {
		player().setPlayWhenReady(playWhenReady = true);
	}

	public final void pause() {
		if (player != null) player.setPlayWhenReady(playWhenReady = false);
	}

	public final void resumeAt(long position) {
		seekTo(position);
		start();
	}

	public final void stop() {
		if (player != null) player.stop();
	}

	/**
	 * Stops and forgets the media; the player stays for the next prepare.
	 */
	public final void reset() {
		if (player != null) {
			player.stop();
			player.seekTo(0);
		}
	}

	public void release() {
		if (player != null) {
			player.removeListener(eventListener);
			player.release();
			player = null;
		}
	}

	public final boolean isPlaying() {
		// Buffering with playWhenReady set still reads as not playing; only ready and asked to
		// play count.
		return player != null && playWhenReady && state == ExoPlayer.STATE_READY;
	}

	public final long getDuration() {
		// exoplayer2 reports an unknown duration as a negative constant, which comes out here as
		// 0.
		return player != null ? Math.max(0, player.getDuration()) : 0;
	}

	public final long getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	/**
	 * 100 once the media is ready or played to its end, else 0.
	 */
	public final int getBufferedPercentage() {
		// In ExoPlayer 1 numbering, ready is 4 and ended is 5, so both give 100 and every earlier
		// state gives 0.
		return state >= ExoPlayer.STATE_READY ? 100 : 0;
	}

	public final void seekTo(long position) {
		if (player != null) player.seekTo(position);
	}

	public final void setVolume(float volume) {
		if (player != null) player.setVolume(volume);
	}
}
