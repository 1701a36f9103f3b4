package com.talrato.moment.ui.main;

import android.view.View;

import com.talrato.moment.framework.unity.AndroidToUnity;

/**
 * The title bar's back on the processing page, the one way off it: the video making stops and the
 * page goes.
 */
final class ProcessingBackListener implements View.OnClickListener {
	private final VideoProcessingPage page;

	ProcessingBackListener(VideoProcessingPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		AndroidToUnity.cancelRecordVideo();
		if (page.isAdded()) page.getFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
	}
}
