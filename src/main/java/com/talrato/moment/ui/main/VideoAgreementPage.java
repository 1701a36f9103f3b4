/*
 * Shows the video agreement screen and connects its back button, agree button and policy link to
 * listeners. It must be added as a child of MainPage, since getParentFragment is cast to MainPage
 * and handed to the back and agree listeners.
 */
package com.talrato.moment.ui.main;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.TalratoTitleBar;

public class VideoAgreementPage extends TalratoFragment {

	private static final String PAGE_TAG = VideoAgreementPage.class.getSimpleName();

	@Override protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
		inflateContent(R.layout.video_agreement, parent);
		final MainPage mainPage = (MainPage)getParentFragment();
		TalratoTitleBar titleBar = (TalratoTitleBar) findView(R.id.privacy_agreement_titlebar);
		titleBar.setPreviousButtonClickListener(new AgreementBackListener(this, mainPage));
		findView(R.id.privacy_agreement_button_agree).setOnClickListener(new AgreementAcceptListener(this, mainPage));
		findView(R.id.privacy_agreement_policy).setOnClickListener(new PrivacyPolicyClickListener(this));
	}
	
}
