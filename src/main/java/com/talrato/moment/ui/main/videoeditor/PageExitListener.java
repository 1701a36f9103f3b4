package com.talrato.moment.ui.main.videoeditor;

import android.view.animation.Animation;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.enums.ControlMode;

/**
 * As the editor slides out: Unity leaves the clip editor, and the activity's header and controls
 * go back to recording (show set them for editing).
 */
final class PageExitListener implements ValueConsumer<Animation> {
	private final VideoEditingPage page;
	private final TalratoActivity activity;

	PageExitListener(VideoEditingPage page, TalratoActivity activity) {
		this.page = page;
		this.activity = activity;
	}

	@Override
	public void accept(Animation animation) {
		AndroidToUnity.leaveRecordEditor();
		activity.getHeader().setState(true, false);
		activity.setControlMode(ControlMode.RECORD);
	}
}
