/*
 * Shows a progress wheel while a video is processed, driven by the SetMaxProgress and
 * ChangeProgress broadcasts that ProcessingProgressReceiver gets between onStart and onStop. Back
 * presses are always consumed, so the page is left through the title bar's back button.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.AppServices;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.ProgressWheel;
import com.talrato.moment.widget.TalratoTitleBar;

public class VideoProcessingPage extends TalratoFragment {
	
	public static final String PAGE_TAG = VideoProcessingPage.class.getSimpleName();
	ProgressWheel progressWheel;
	int maxProgress;

	// the wheel takes degrees; the label shows them as a percentage
	void updateProgress(int progress) {
		// maxProgress must be above zero first. Example: 270 of 540 gives 180 degrees and a "50%"
		// label. Full progress gives 360 degrees and a "100%" label.
		int degrees = (int) ((float) progress / maxProgress * 360.0F);
		// The percentage comes from the truncated degrees, so it can run behind: 100 of 540 gives
		// 66 degrees and "18%".
		String text = (degrees * 100 / 360) + "%";
		progressWheel.setText(text);
		progressWheel.setProgress(degrees);
	}
	
	@Override public void onStop() {
		super.onStop();
		AppServices.broadcaster().unregister(progressReceiver);
	}
	
	@Override public void onStart() {
		super.onStart();
		listenForBroadcasts(progressReceiver, "com.talrato.moment.SetMaxProgress", "com.talrato.moment.ChangeProgress");
	}

	@Override protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
		inflateContent(R.layout.video_processing_page, parent);
    	progressWheel = (ProgressWheel) findView(R.id.video_processing_wheel);
    	TalratoTitleBar titlebar = (TalratoTitleBar) findView(R.id.video_processing_titlebar);
    	titlebar.setPreviousButtonClickListener(new ProcessingBackListener(this));
	}

	@Override public final boolean consumesBackPress() {
		return true;
	}

	/**
	 * Resets the wheel to 0% whenever the page is hidden or shown, so each run starts from zero;
	 * the wheel is null until the content is created.
	 */
	@Override public void onHiddenChanged(boolean hidden) {
		if (progressWheel != null) {
			progressWheel.setText("0%");
			progressWheel.setProgress(0);
			progressWheel.invalidate();
		}
		super.onHiddenChanged(hidden);
	}
	
    private final BroadcastReceiver progressReceiver = new ProcessingProgressReceiver(this);
}
