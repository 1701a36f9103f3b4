/*
 * Walks the user through the music page's voice-recording tip in two taps. A record area is laid
 * over the voice recorder's measured height, and a mask fills the rest of the main page below it.
 * The first tap changes the tip text, shows the mask and prepares the recorder. The second tap
 * stores need_record_voice_tips as false, hides that tip and resets the recorder. dismissTips runs
 * on that second tap and on the TipsNextToShare broadcast, and removes the fragment only once both
 * tip flags are false.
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
import android.widget.TextView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.ui.main.music.MusicPage;
import com.talrato.moment.util.FragmentHelper;

public class TipsMusicPageFragment extends TipsBaseFragment {
	public static final String TAG27 = TipsMusicPageFragment.class.getSimpleName();
	FrameLayout recordMask;
	private FrameLayout recordLayout;
	TipsPreferences prefs;
	
	/**
	 * 0 before the first tap on the record area and 1 after it; this class never sets it back, so
	 * every later tap takes the second branch.
	 */
	int musicStep = 0;
	
	private BroadcastReceiver nextToShareReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			TipsMusicPageFragment.this.dismissTips();
		}
		
	};
	
	// first click prepares the voice recorder, the second one finishes the record voice tips
	void onRecordLayoutClick() {
		MusicPage page = (MusicPage) FragmentHelper.findFragment(((TalratoActivity) getActivity()).getMainPage(), MusicPage.TAG21);
		if (musicStep == 0) {
			((TextView) this.findView(R.id.tips_choose_music)).setText(R.string.tips_ready_record);
			recordMask.setVisibility(View.VISIBLE);
			page.getVoiceRecorder().prepareRecording();
			musicStep = 1;
		} else {
			// The flag is stored before dismissTips runs, because dismissTips returns early while
			// this flag is still true or unset.
			prefs.edit().putBoolean("need_record_voice_tips", false).apply();
			this.findView(R.id.tips_start_record_layout).setVisibility(View.GONE);
			dismissTips();
			page.getVoiceRecorder().resetRecording();
		}
	}
	
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_music_page, container, false);
		
		// prefs must be set here before any tap or broadcast, since the click handler and
		// dismissTips both read it.
		prefs = AppContext.getPreferences(TipsPreferences.class);
		
		MusicPage page = (MusicPage) FragmentHelper.findFragment(((TalratoActivity) getActivity()).getMainPage(), MusicPage.TAG21);
		
		// UNSPECIFIED specs let the recorder report its natural height even before layout. E.g. a
		// main page of 1060 and a recorder of 200 give an 860 mask with the 200 record area above
		// it.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		page.getVoiceRecorder().measure(w, h);
		int height = page.getVoiceRecorder().getMeasuredHeight();
		
		
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, mainPageHeight - height);
		maskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		recordMask = (FrameLayout) this.findView(R.id.tips_record_mask);
		recordMask.setLayoutParams(maskParams);
		
		RelativeLayout.LayoutParams recordParams = new RelativeLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, height);
		recordParams.addRule(RelativeLayout.ABOVE, R.id.tips_record_mask);
		recordLayout = (FrameLayout) this.findView(R.id.tips_record_layout);
		recordLayout.setLayoutParams(recordParams);
		recordLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRecordLayoutClick();
			}
			
		});
	
		if (!prefs.getBoolean("need_next_to_share_tips", true)) {
			this.findView(R.id.tips_next_to_share_layout).setVisibility(View.GONE);
		}
		
		if (!prefs.getBoolean("need_record_voice_tips", true)) {
			this.findView(R.id.tips_start_record_layout).setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered in onStart and unregistered in onStop, so the broadcast is only acted on
		// while the fragment is started.
		listenForBroadcasts(nextToShareReceiver,
				"com.talrato.moment.TipsNextToShare");
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.getBroadcastManager().unregisterReceiver(nextToShareReceiver);
	}
	
	public final void dismissTips() {
		// if whole tips has been finished, don't need any more
		
		if (prefs.getBoolean("need_next_to_share_tips", true) || prefs.getBoolean("need_record_voice_tips", true)) {
			// Both flags default to true, so an unset flag also keeps the tip.
			return;
		}	
		
		final MainPage parent = (MainPage) this.getParentFragment();
		// Looks this fragment up by tag in the main page before marking need_music_tips false and
		// removing it, so a call after removal does neither.
		if (FragmentHelper.findFragment(parent, TAG27) != null) {
			AppContext.getPreferences(TipsPreferences.class).edit()
					.putBoolean("need_music_tips", false).apply();			
			FragmentHelper.removeFragment(parent, TAG27);
		}
		
	}
}
