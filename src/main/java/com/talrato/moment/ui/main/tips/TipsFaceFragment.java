/*
 * Shows the face tips: a baseline panel sized to the main page plus one caption height, an
 * emotions layer, a take-faces layer and a share layer that starts hidden. A tap on the emotions
 * layer brings back the default layers when the current tab is the share tab. Each tap also resets
 * the tab index to the default.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.util.ScreenUtil;

public class TipsFaceFragment extends TipsBaseFragment {
	public static final String TAG24 = TipsFaceFragment.class.getSimpleName();
	/** The face page's name for it. */
	public static final String TAG = TAG24;
	
	private RelativeLayout emotionsLayout;
	RelativeLayout takeFacesLayout;
	RelativeLayout shareFaceLayout;
	
	private RelativeLayout baselineLayout;
	
	/**
	 * Tab indexes: currentTab starts at 0 and is set to defaultTab (1) on creation; shareTab is 2,
	 * the value the click listener switches on.
	 */
	int currentTab = 0;
	private int defaultTab = 1;
	int shareTab = 2;

	private View.OnClickListener emotionsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(currentTab) {
			case 2:
				takeFacesLayout.setVisibility(View.VISIBLE);
				emotionsLayout.setVisibility(View.VISIBLE);
				shareFaceLayout.setVisibility(View.INVISIBLE);
				break;
			}
			currentTab = defaultTab;
		}
	};

	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_face_emotions, container, false);

		currentTab = defaultTab;

		baselineLayout = (RelativeLayout) this.findView(R.id.tips_face_baseline);
		emotionsLayout =  (RelativeLayout) this.findView(R.id.tips_face_emotions);
		takeFacesLayout = (RelativeLayout) this.findView(R.id.tips_layout_take_faces);
		shareFaceLayout =  (RelativeLayout) this.findView(R.id.tips_choose_share_face);

		this.getActivity().getResources().getDimension(R.dimen.app_theme_screen_width);
	    float density = ((TalratoActivity) this.getActivity()).getResources().getDisplayMetrics().density;
		
	    float pixelHeight = ScreenUtil.getDimension(this.getActivity(), R.dimen.talrato_caption_height);

	    // One scaled caption height plus one pixel, truncated by the cast: 48 at a ratio of 1.5
	    // gives 73.
	    float baselineHeight = pixelHeight * ScreenUtil.getScaleRatio((TalratoActivity) this.getActivity()) + 1f;
		int isShowBaseline = (int) baselineHeight;

		// Bottom-aligned, so the baseline panel covers the main page and reaches one caption
		// height above it.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mainPageHeight + isShowBaseline);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);	
		baselineLayout.setLayoutParams(params);
		
		emotionsLayout.setOnClickListener(emotionsClickListener);
		shareFaceLayout.setVisibility(View.INVISIBLE);
	}
	
}
