/*
 * Shows the start-record tip: a mask over the main page and a direct-to-music hint whose
 * visibility follows broadcasts. The hint starts hidden when need_tips_direct_to_music is false;
 * TipsStartRecord and TipsHide hide it, and TipsShow shows it. TipsNextToShare ends the record
 * tips: the direct-to-music tip is cleared, need_tips_start_record is stored as false, and the
 * parent main page's tips are updated and refreshed.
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

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.prefs.TipsPreferences;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.TipsHelper;

public class TipsStartRecordFragment extends TipsBaseFragment {
	public static final String TAG32 = TipsStartRecordFragment.class.getSimpleName();
	private RelativeLayout directToMusicLayout;
	private FrameLayout startRecordMask;
	private View directToMusicView;
	
	private final BroadcastReceiver startRecordReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// TipsNextToShare matches none of this chain and is checked separately below, so it
			// changes no visibility.
			if ("com.talrato.moment.TipsStartRecord".equals(intent
					.getAction())) {
				directToMusicLayout.setVisibility(View.GONE);
			} else if ("com.talrato.moment.TipsShow".equals(intent
					.getAction())) {
				directToMusicLayout.setVisibility(View.VISIBLE);
			} else if ("com.talrato.moment.TipsHide".equals(intent
					.getAction())) {
				directToMusicLayout.setVisibility(View.GONE);
			}

			if ("com.talrato.moment.TipsNextToShare".equals(intent.getAction())) {
				removeRecordTips();  
			}
		}

	};
	
	/**
	 * The flag is written before TipsHelper runs, and the parent is cast to MainPage, so this must
	 * only run while the fragment is a child of the main page.
	 */
	void removeRecordTips() {
		TipsPreferences prefs = AppContext.getPreferences(TipsPreferences.class);
		prefs.clearDirectToMusicTip();
		prefs.edit().putBoolean("need_tips_start_record", false).apply();
		TipsHelper.updateTips((MainPage) this.getParentFragment(), true);
		TipsHelper.refreshTips((MainPage) this.getParentFragment());
	}
	
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_record_video, container, false);
		
		directToMusicLayout = (RelativeLayout) this.findView(R.id.tips_direct_next_to_music_layout);
		directToMusicView = this.findView(R.id.tips_direct_next_to_music);

		startRecordMask = (FrameLayout) this.findView(R.id.tips_start_record_mask);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, mainPageHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		startRecordMask.setLayoutParams(params);	
		
		TipsPreferences prefs = AppContext.getPreferences(TipsPreferences.class);
		// The flag defaults to true, so the hint shows unless it was stored as false.
		if (!prefs.getBoolean("need_tips_direct_to_music", true)) {
			directToMusicLayout.setVisibility(View.GONE);
		}
		
	
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Receives only while started; broadcasts sent while stopped are missed, so the hint keeps
		// whatever visibility it last had.
		listenForBroadcasts(startRecordReceiver,
				"com.talrato.moment.TipsStartRecord",
				"com.talrato.moment.TipsShow", "com.talrato.moment.TipsHide", 
				"com.talrato.moment.TipsNextToShare");
	}

	@Override
	public void onStop() {
		super.onStop();
		AppContext.getBroadcastManager().unregisterReceiver(startRecordReceiver);
	}
	
	private View.OnClickListener directClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
		
	};
}
