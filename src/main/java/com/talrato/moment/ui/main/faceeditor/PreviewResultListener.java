package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.callback.ResultCallback;

/**
 * The preview's result to the camera under it: a face made closes the camera too.
 */
final class PreviewResultListener implements ResultCallback<Boolean> {
	private final TalratoFragment parent;

	PreviewResultListener(TalratoFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onResult(Boolean ok) {
		if (!Boolean.TRUE.equals(ok) || !(parent instanceof FaceCameraFragment) || !parent.isAdded()) return;
		parent.getArguments().putBoolean("is_ok", true);
		((FaceCameraFragment) parent).finishWithDelay();
	}
}
