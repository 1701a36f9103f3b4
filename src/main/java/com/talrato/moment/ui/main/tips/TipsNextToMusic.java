/*
 * Shows the next-to-music tip over the main page: a mask as tall as the main page, a start-music
 * button that dismisses the tip, and a music layout that appears on the video recorder's first
 * progress callback. The progress listener is added on creation, dropped on the TipsHide broadcast
 * and added again on TipsShow.
 */
package com.talrato.moment.ui.main.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.base.recorder.TalratoVideoRecorder;
import com.talrato.moment.base.recorder.ProgressListener;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.FragmentHelper;

public class TipsNextToMusic extends TipsBaseFragment {
	public static final String TAG28 = TipsNextToMusic.class.getSimpleName();
	
	private FrameLayout startMusicMask;
	private View startMusicButton;
	RelativeLayout musicLayout;
	int state;
	
	/**
	 * Registered in onCreateContent and unregistered only in onDestroy, so it keeps reacting while
	 * the fragment is stopped.
	 */
	private BroadcastReceiver showHideReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.talrato.moment.TipsShow".equals(intent.getAction())) {
				recorder.addProgressListener(recorderListener);
			} else if ("com.talrato.moment.TipsHide".equals(intent
					.getAction())) {
				recorder.removeProgressListener(recorderListener);
			}

		}

	};
	
	/**
	 * Set in onCreateContent; both listeners use it, so neither may fire before then.
	 */
	TalratoVideoRecorder recorder;
	private ProgressListener recorderListener = new ProgressListener() {

		@Override
		public void onProgressChanged(long timeInMSecond) {
			// Removes itself on the first tick, so the music layout is made visible once per
			// registration.
			recorder.removeProgressListener(recorderListener);
			musicLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onRecordingStateChanged(int state) {
		}

		@Override
		public void onRecordFinished() {
		}


	};
	
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_start_music, container, false);
		
		musicLayout = (RelativeLayout) this.findView(R.id.tips_layout_next_to_music);
		startMusicButton = this.findView(R.id.tips_button_start_misic);
		startMusicButton.setOnClickListener(startMusicClickListener);
		
		startMusicMask = (FrameLayout) this.findView(R.id.tips_start_misic_mask);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, mainPageHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		startMusicMask.setLayoutParams(params);
		
		recorder = ((TalratoActivity) getActivity()).getMainPage().getVideoRecorder();
		// Added before the broadcast receiver is registered, so the listener is active from the
		// start even without a TipsShow.
		recorder.addProgressListener(recorderListener);
		
		listenForBroadcasts(showHideReceiver, "com.talrato.moment.TipsShow",
				"com.talrato.moment.TipsHide");
	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppContext.getBroadcastManager().unregisterReceiver(showHideReceiver);
	}
	
	/**
	 * Clears the direct-to-music tip, sets tips_is_show to true in the runtime store, stores tips
	 * state 4 and detaches the progress listener. It then removes this fragment from the main page
	 * only if it is still found there by tag.
	 */
	public final void dismissTips() {
		final TipsPreferences prefs = AppContext.getPreferences(TipsPreferences.class);
		prefs.clearDirectToMusicTip();
		AppContext.getRuntimeStore().put("tips_is_show", Boolean.valueOf(true));	
		prefs.setTipsState(4);	
		recorder.removeProgressListener(recorderListener);

		final MainPage parent = (MainPage) this.getParentFragment();
		if (FragmentHelper.findFragment(parent, TAG28) != null) {
			AppContext.getPreferences(TipsPreferences.class).clearDirectToMusicTip();
			FragmentHelper.removeFragment(parent, TAG28);
		}
	}
	
	private View.OnClickListener startMusicClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismissTips();
		}
		
	};
}
