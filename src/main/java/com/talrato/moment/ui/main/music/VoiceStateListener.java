package com.talrato.moment.ui.main.music;

import com.talrato.moment.base.recorder.Recorder;
import com.talrato.moment.base.recorder.StateChangeListener;

/**
 * The voice recorder's state: while it records the music pauses; a finished voice marks the music
 * tab.
 */
final class VoiceStateListener implements StateChangeListener {
	private final MusicPage page;

	VoiceStateListener(MusicPage page) {
		this.page = page;
	}

	@Override
	public void onStateChanged(Recorder.State state) {
		switch (state) {
		case RECORDING:
			page.setRecording(true);
			break;
		case FINISHED:
			page.setRecording(false);
			page.updateTabBackground(true);
			break;
		case IDLE:
			if (page.isRecording()) page.setRecording(false);
			break;
		default:
			break;
		}
	}
}
