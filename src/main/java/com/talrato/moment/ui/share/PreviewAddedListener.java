package com.talrato.moment.ui.share;

import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.util.TransitionUtil;

/**
 * The preview slides in once its view is made.
 */
final class PreviewAddedListener implements LifecycleListener {
	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		if (fragment.getView() != null) TransitionUtil.slideIn(fragment.getView(), null, null);
	}
}
