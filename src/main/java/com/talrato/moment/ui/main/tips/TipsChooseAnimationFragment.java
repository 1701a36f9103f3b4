/*
 * Shows the choose-animation tip. It installs a section listener on the animation page, dims only
 * the part of the screen above that page's section header, and disables the main page tab bar
 * while it is up.
 */
package com.talrato.moment.ui.main.tips;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.ScreenUtil;

public class TipsChooseAnimationFragment extends TipsBaseFragment {
	public static final String TAG23 = TipsChooseAnimationFragment.class.getSimpleName();
	
	private int animationSectionHeight;
	
	@Override
	final protected void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		super.onCreateContent(container, savedInstanceState);	
		this.inflateContent(R.layout.tips_choose_animation, container, false);

		MainPage mainPage = ((TalratoActivity) this.getActivity()).getMainPage();
		mainPage.getAnimationPage().setOnSectionSelectedListener(new TipsAnimationSectionListener(this, mainPage));
		
		// getHeight is 0 until that view has been laid out, so the header height is only right if
		// the animation page has already been measured.
		float sectionHeightDpsp = mainPage.getAnimationPage().findView(R.id.animation_page_textview_section).getHeight();
		animationSectionHeight = (int)(ScreenUtil.getScaleRatio((TalratoActivity) this.getActivity()) * sectionHeightDpsp);

		// E.g. a main page of 1060 and a section of 100 give a bottom margin of 960, so the upper
		// view covers everything above the section header.
		int transparentHeight = mainPageHeight - animationSectionHeight;
	    View view = this.findView(R.id.tips_choose_animation_upper);
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.bottomMargin = transparentHeight;
	    view.setLayoutParams(params);
	    
	    int aLen = tabHeight;
	    ((TalratoActivity) this.getActivity()).getMainPage().getMainPageTab().setEnabled(false);

	}
	
}
