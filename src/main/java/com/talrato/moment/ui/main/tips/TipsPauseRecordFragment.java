/*
 * Pause-record tip. On creation it sizes a button overlay to one tab width by the record button
 * height, centred at the bottom, and sizes a mask to the main page height. It then pauses the main
 * page's video recorder.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;

public class TipsPauseRecordFragment extends TipsBaseFragment {
	public static final String TAG29 = TipsPauseRecordFragment.class.getSimpleName();
	private RelativeLayout pauseLayout;
	private FrameLayout pauseRecordMask;
	private View pauseRecordButton;


	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_pause_record, container, false);
		
		pauseLayout = (RelativeLayout) this.findView(R.id.tips_layout_pause_record);
		pauseRecordButton = this.findView(R.id.tips_button_pause_record);
		pauseRecordButton.setOnClickListener(pauseClickListener);
	
		// Uses the base class sizes, so the overlay matches the record button only if the base
		// class measured it; both are 0 on a fresh fragment when no main page was found.
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
		        tabWidth, recordButtonHeight);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pauseRecordButton.setLayoutParams(btnParams);
		
		pauseRecordMask = (FrameLayout) this.findView(R.id.tips_pause_record_mask);
		// Bottom-aligned and as tall as the main page, so the mask covers exactly the main page
		// area.
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
		        LayoutParams.MATCH_PARENT, mainPageHeight);
		maskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		pauseRecordMask.setLayoutParams(maskParams);
		
		((TalratoActivity) getActivity()).getMainPage().getVideoRecorder().pause();
		
	}
	
	public static void dismissTips() {}
	
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
		
	};


}
