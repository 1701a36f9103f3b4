/*
 * When handed an animation, removes the fragment held in the activity's page_anchor container, but
 * only if that fragment is a VideoEditingPage.
 */
package com.talrato.moment.ui.main.videoeditor;

import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;

/**
 * Once the editor has slid out it is taken away.
 */
final class PageRemovedListener implements ValueConsumer<Animation> {
	private final TalratoActivity activity;

	PageRemovedListener(TalratoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void accept(Animation animation) {
		Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.page_anchor);
		// instanceof skips a null or a different page in the anchor, and commitAllowingStateLoss
		// keeps the commit from throwing after the activity has saved its state.
		if (page instanceof VideoEditingPage) activity.getSupportFragmentManager().beginTransaction().remove(page).commitAllowingStateLoss();
	}
}
