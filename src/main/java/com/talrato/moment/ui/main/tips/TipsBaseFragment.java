/*
 * Works out the pixel sizes that every tips overlay lays itself out against: the main page height
 * below the unity_display view, the tab width and height, and the record button height. Subclasses
 * call super.onCreateContent first and then read these protected fields, so the values are ready
 * before any overlay is sized. The fields go into the saved state bundle and are read back on
 * recreation, so they are measured only on first creation.
 */
package com.talrato.moment.ui.main.tips;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.ScreenUtil;

public class TipsBaseFragment extends TalratoFragment {
	protected int mainPageHeight;
	protected int tabWidth;
	protected int tabHeight;
	protected int recordButtonHeight;
	
	@Override
	public void onAttach(Activity aActivity) {
		super.onAttach(aActivity);
	}

	@Override
	protected void onCreateContent(ViewGroup aContainer, Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mainPageHeight = savedInstanceState.getInt("mainPageHeight");
			tabWidth = savedInstanceState.getInt("tabWidth");
			tabHeight = savedInstanceState.getInt("tabHeight");
			recordButtonHeight = savedInstanceState.getInt("recordButtonHeight");
			
		} else {
			int wholeheight = ScreenUtil.getScreenHeight(this.getActivity());
			TalratoActivity mainActivity = (TalratoActivity) this.getActivity();
			// the main page starts below the unity display
			int mainpageTop = mainActivity.findViewById(R.id.unity_display).getBottom();
			
			Rect rect= new Rect(); 
			Window window= this.getActivity().getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);

			// E.g. a 1920 screen height, a unity_display bottom of 800 and a frame top of 60 give
			// 1060, which is then scaled by ScreenUtil's ratio; the cast truncates.
			mainPageHeight = (int) ((wholeheight - mainpageTop - rect.top) * ScreenUtil.getScaleRatio(getActivity()));
			
			MainPage page = mainActivity.getMainPage();
			// With no main page, the three tab fields keep their current values, which are 0 on a
			// fresh fragment.
			if (page != null) {
				tabWidth = page.getMainPageTab().getTabWidth();
				tabHeight = page.getMainPageTab().getTabHeight();
				recordButtonHeight = (int) (page.getRecordingImage().getHeight() * ScreenUtil.getScaleRatio(getActivity()));
			}
		}
			
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mainPageHeight", mainPageHeight);
		outState.putInt("tabWidth", tabWidth);
		outState.putInt("tabHeight", tabHeight);
		outState.putInt("recordButtonHeight", recordButtonHeight);
	}
}
