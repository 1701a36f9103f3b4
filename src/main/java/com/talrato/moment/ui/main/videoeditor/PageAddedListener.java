/*
 * Slides in the activity's page_anchor container as soon as a fragment's view has been created.
 */
package com.talrato.moment.ui.main.videoeditor;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.util.TransitionUtil;

/**
 * The video editor slides in once its view is made.
 */
final class PageAddedListener implements LifecycleListener {
	private final TalratoActivity activity;

	PageAddedListener(TalratoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		// The fragment argument is not read; the container is looked up on the activity each time.
		TransitionUtil.slideIn(activity.findViewById(R.id.page_anchor), null, null);
	}
}
