/*
 * Start-next-record tip. It sizes a button overlay to one tab width by the record button height,
 * centred at the bottom, and sizes a mask to the main page height, both from the base class
 * measurements.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.talrato.moment.R;

public class TipsStartNextFragment extends TipsBaseFragment {
	public static final String TAG31 = TipsStartNextFragment.class
			.getSimpleName();
	private RelativeLayout nextRecordLayout;
	private FrameLayout nextRecordMask;
	private View nextRecordButton;

	@Override
	final protected void onCreateContent(ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);
		this.inflateContent(R.layout.tips_start_record_next, container, false);

		nextRecordLayout = (RelativeLayout) this
				.findView(R.id.tips_layout_next_record);
		nextRecordButton = this.findView(R.id.tips_button_next_record);
		nextRecordButton.setOnClickListener(nextClickListener);

		// The same bottom-centred tabWidth by recordButtonHeight box as the pause tip, so it lines
		// up with the record button when the base sizes were measured.
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
				tabWidth, recordButtonHeight);
		btnParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		btnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextRecordButton.setLayoutParams(btnParams);

		nextRecordMask = (FrameLayout) this.findView(R.id.tips_next_record_mask);
		// The mask spans the main page height up from the bottom edge.
		RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mainPageHeight);
		maskParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextRecordMask.setLayoutParams(maskParams);

	}

	public static void dismissTips() {}

	private View.OnClickListener nextClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

		}

	};
}
