package com.talrato.moment.ui.main.face;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.ui.main.MainPage;
import com.talrato.moment.util.TransitionUtil;
import com.talrato.moment.widget.LoadingOverlay;

/**
 * Once the custom faces page has its view: the loading overlay goes and the page slides in.
 */
final class CustomFaceShowCallback implements LifecycleListener {
	private final MainPage mainPage;
	private final TalratoActivity activity;

	CustomFaceShowCallback(MainPage mainPage, TalratoActivity activity) {
		this.mainPage = mainPage;
		this.activity = activity;
	}

	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		LoadingOverlay.hide();
		TransitionUtil.slideIn(activity.getPageView(R.id.custom_face_page), null, null);
	}
}
