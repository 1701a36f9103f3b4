package com.talrato.moment.framework.unity;

import android.net.Uri;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.BasePlayer;
import com.talrato.moment.util.VideoInfo;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The studio's video background as Unity shows it: a video played onto a VrTexture on Unity's
 * texture, within a range of frames (at the studio's frames_per_second), again from its begin at
 * its end when it loops, else stopped there. While Unity records, the video no longer runs by the
 * clock: it shows the frame of the number that Unity draws.
 */
public class VideoTexture extends VrTexture {
	/** The video that plays, null before the first. */
	public String videoPath;
	/** No video runs: none yet, its range ended without a loop, or the scene changed. */
	public volatile boolean stopped = true;
	private BasePlayer player;
	private int begin, end, maxFrame;
	private boolean loop, paused, recording, ready;
	private float volume = 1f;

	public VideoTexture(int width, int height, int textureId) {
		super(textureId, width, height);
	}

	private BasePlayer player() {
		if (player == null) {
			player = new BasePlayer(ApplicationLoader.appContext);
			player.setSurface(getSurface());
			player.addListener(new ExoPlayer.Listener() {
				@Override
				public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
					if (playbackState == ExoPlayer.STATE_READY && !ready) {
						ready = true;
						if (maxFrame == 0) maxFrame = toFrames(player.getDuration());
					}
				}

				@Override
				public void onPlayWhenReadyCommitted() {
				}

				@Override
				public void onPlayerError(ExoPlaybackException error) {
					stopped = true;
				}
			});
		}
		return player;
	}

	private static int toMillis(int frames) {
		return VideoInfo.framesToMillis(ApplicationLoader.appContext, frames);
	}

	private static int toFrames(long millis) {
		return VideoInfo.millisToFrames(ApplicationLoader.appContext, millis);
	}

	/** Plays the video file from frame begin to frame end (0: to its end). */
	public void play(String filename, int begin, int end, int timeout, boolean loop) throws IOException {
		File file = new File(filename);
		if (!file.isFile()) throw new FileNotFoundException(filename);
		videoPath = filename;
		this.begin = begin;
		this.end = end;
		this.loop = loop;
		ready = false;
		maxFrame = 0;
		stopped = false;
		player().prepare(Uri.fromFile(file).toString());
		player.setVolume(volume);
		player.seekTo(toMillis(begin));
		if (!paused && !recording) player.start();
	}

	/** Unity's info of the video it shows: its size, frame count, range end and pause. */
	public void updateVideoInfo(int width, int height, int frames, int rotation, int timeout, int end, int paused, long total) {
		setSize(width, height);
		maxFrame = frames;
		this.end = end;
		setPaused(paused != 0);
	}

	public void setFrameRange(int start, int end, boolean resetPosition) {
		begin = start;
		this.end = end;
		if (resetPosition) seekTo(start);
	}

	public void seekTo(int frame) {
		if (player != null) player.seekTo(toMillis(frame));
	}

	public void setPaused(boolean paused) {
		if (this.paused == paused) return;
		this.paused = paused;
		if (player == null || stopped) return;
		if (paused || recording) player.pause();
		else player.start();
	}

	public void setVolume(float volume) {
		this.volume = volume;
		if (player != null) player.setVolume(volume);
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
		if (player == null || stopped) return;
		if (recording) player.pause();
		else if (!paused) player.start();
	}

	/** Unity draws its frame of this number; while it records, the video shows the same frame. */
	public void updateFrame(int frame) {
		if (recording && player != null) player.seekTo(toMillis(begin + frame));
	}

	/** Keeps the video in its range: back to its begin at its end when it loops, else it stops. */
	public void prepareFrame() {
		int last = end > 0 ? end : maxFrame;
		if (stopped || player == null || recording || last <= begin) return;
		if (toFrames(player.getCurrentPosition()) < last) return;
		if (loop) {
			player.seekTo(toMillis(begin));
		} else {
			player.pause();
			stopped = true;
		}
	}

	/** The video has its first frame to show. */
	public boolean isReady() {
		return ready;
	}

	public int getMaxFrame() {
		return maxFrame;
	}

	/** A new scene takes the place of the video's. */
	public void onSceneChanged() {
		stopped = true;
		if (player != null) player.stop();
	}
}
