package com.talrato.moment.data;

import android.content.Intent;

import com.talrato.moment.base.AppContext;

/**
 * A part of the older studio's recording, which the pages that hold it clear when they hear its
 * broadcast: the video clips (ClearVideoClips: the custom backgrounds' uses come back) or the
 * storyboard (ClearMusic: the recorded voice goes).
 */
public class RecordingPart {
	private final String clearedAction;

	public RecordingPart(String clearedAction) {
		this.clearedAction = clearedAction;
	}

	/** The part is discarded; with notify, the pages that hold it hear so. */
	public void reset(boolean notify) {
		if (notify) AppContext.getBroadcaster().sendBroadcast(new Intent(clearedAction));
	}
}
