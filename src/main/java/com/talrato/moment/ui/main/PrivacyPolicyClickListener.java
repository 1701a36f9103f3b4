package com.talrato.moment.ui.main;

import android.view.View;

import com.talrato.moment.ui.common.BrowserActivity;

/**
 * The policy link on the video agreement opens the privacy policy.
 */
final class PrivacyPolicyClickListener implements View.OnClickListener {
	private final VideoAgreementPage page;

	PrivacyPolicyClickListener(VideoAgreementPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		if (page.getActivity() != null) BrowserActivity.launchPrivacyPolicy(page.getActivity());
	}
}
