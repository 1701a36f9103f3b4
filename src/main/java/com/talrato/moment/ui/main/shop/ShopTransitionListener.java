package com.talrato.moment.ui.main.shop;

import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.util.TransitionUtil;

/**
 * The shop slides in once its view is made.
 */
final class ShopTransitionListener implements LifecycleListener {
	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		if (fragment.getView() != null) TransitionUtil.slideIn(fragment.getView(), null, null);
	}
}
