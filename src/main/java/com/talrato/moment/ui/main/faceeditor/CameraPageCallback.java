package com.talrato.moment.ui.main.faceeditor;

import com.talrato.moment.base.LifecycleListener;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.ui.main.face.CustomFacePage;
import com.talrato.moment.widget.LoadingOverlay;

/**
 * The camera page over the custom faces: the loading overlay goes once it shows, and the faces are
 * listed again once it closes.
 */
final class CameraPageCallback implements LifecycleListener {
	private final TalratoFragment parent;

	CameraPageCallback(TalratoFragment parent) {
		this.parent = parent;
	}

	@Override
	public void onFragmentViewCreated(TalratoFragment fragment) {
		LoadingOverlay.hide();
	}

	@Override
	public void onFragmentViewDestroyed() {
		if (parent instanceof CustomFacePage && parent.getView() != null) ((CustomFacePage) parent).setupAdapters();
	}
}
