/*
 * Closing acts on the parent fragment cast to MainPage, so this page must be hosted inside a
 * MainPage.
 */
package com.talrato.moment.ui.main.face;

import android.view.View;

import com.talrato.moment.ui.main.MainPage;

/**
 * The friends page's back closes it.
 */
final class FriendsBackListener implements View.OnClickListener {
	private final TalratoFriendsPage page;

	FriendsBackListener(TalratoFriendsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		TalratoFriendsPage.close((MainPage) page.getParentFragment());
	}
}
