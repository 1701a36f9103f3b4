/*
 * The close goes through the parent fragment cast to MainPage, so the stars page must live inside
 * a MainPage.
 */
package com.talrato.moment.ui.main.face;

import android.view.View;

import com.talrato.moment.ui.main.MainPage;

/**
 * The stars page's back closes it.
 */
final class StarsBackListener implements View.OnClickListener {
	private final TalratoStarsPage page;

	StarsBackListener(TalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		TalratoStarsPage.close((MainPage) page.getParentFragment());
	}
}
