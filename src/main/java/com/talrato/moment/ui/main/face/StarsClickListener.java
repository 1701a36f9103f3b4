package com.talrato.moment.ui.main.face;

import android.view.View;

import com.talrato.moment.model.resource.StarResource;

/**
 * A star's cell (its tag holds the star) fetches that star's face.
 */
final class StarsClickListener implements View.OnClickListener {
	private final TalratoStarsPage page;

	StarsClickListener(TalratoStarsPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		TalratoStarsPage.downloadStar(page, (StarResource) v.getTag());
	}
}
