package com.talrato.moment.base;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays a page's named sound tracks together, pausing, resuming and releasing them all at once.
 */
public class AudioPlayer {
	private final Context context;
	private final Map<String, AudioTrack> tracks = new LinkedHashMap<String, AudioTrack>();

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * The track of that name, made on first use.
	 */
	public final AudioTrack getTrack(String name) {
		AudioTrack track = tracks.get(name);
		if (track == null) {
			track = new AudioTrack(context);
			tracks.put(name, track);
		}
		return track;
	}

	public final void pause() {
		for (AudioTrack track : tracks.values()) track.pause();
	}

	public final void resume() {
		for (AudioTrack track : tracks.values()) track.resume();
	}

	/** Plays every track from its start again (the video replayed). */
	public final void replay() {
		for (AudioTrack track : tracks.values()) track.replay();
	}

	public final void release() {
		for (AudioTrack track : tracks.values()) track.release();
		tracks.clear();
	}
}
