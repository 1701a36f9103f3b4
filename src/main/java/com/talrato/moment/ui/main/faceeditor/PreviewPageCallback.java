package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;

/**
 * The preview over the camera page: the camera's preview pauses while it shows.
 */
final class PreviewPageCallback implements LifecycleListener {
	private final TalratoFragment parent;

	PreviewPageCallback(TalratoFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		if (parent instanceof FaceCameraPage) ((FaceCameraPage) parent).camera.pausePreview();
	}
}
