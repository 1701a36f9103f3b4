package com.talrato.moment.ui.main;

import android.content.Intent;
import android.view.View;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterMode;

/**
 * The mode switch: checked puts two characters in the project, unchecked one, and
 * CharacterModeChanged tells the studio.
 */
final class ModeToggleClickListener implements View.OnClickListener {
	private final AnimationPage page;

	ModeToggleClickListener(AnimationPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		BackgroundSelection project = ((MainPage) page.getParentFragment()).getProject();
		if (project == null) return;
		project.setMode(page.modeToggle.isChecked() ? CharacterMode.DOUBLE : CharacterMode.SINGLE);
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.CharacterModeChanged"));
	}
}
