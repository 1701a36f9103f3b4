package com.talrato.moment.ui.main;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoNavigator;
import com.talrato.moment.base.recorder.Recorder;
import com.talrato.moment.base.recorder.StateChangeListener;
import com.talrato.moment.framework.unity.AndroidToUnity;

/**
 * Drives Unity's capture from the recorder's state: recording captures, a pause or the end stops
 * it. The first recording pushes the navigator's "recording" action, which discardRecording pops;
 * the end shows the tick icon.
 */
final class RecorderStateListener implements StateChangeListener {
	private final MainPage page;

	RecorderStateListener(MainPage page) {
		this.page = page;
	}

	@Override
	public void onStateChanged(Recorder.State state) {
		switch (state) {
		case RECORDING:
			TalratoNavigator navigator = page.getNavigator();
			if (!navigator.isCurrentAction("recording")) navigator.createAction("recording").prepare().push();
			AndroidToUnity.startRecordProcess();
			page.showStatusIcon(R.drawable.play_icon);
			break;
		case PAUSED:
			AndroidToUnity.stopRecordProcess();
			page.showStatusIcon(R.drawable.pause_icon);
			break;
		case FINISHED:
			AndroidToUnity.stopRecordProcess();
			page.showTickIcon();
			break;
		default:
			break;
		}
	}
}
