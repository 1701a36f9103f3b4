/*
 * Sets the mode switch from the project whenever the mode-changed broadcast arrives.
 */
package com.talrato.moment.ui.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrato.moment.model.BackgroundSelection;

/**
 * CharacterModeChanged: the mode switch shows the project's mode.
 */
final class CharacterModeReceiver extends BroadcastReceiver {
	private final AnimationPage page;

	CharacterModeReceiver(AnimationPage page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no view the page is not shown, so there is no switch to set and the event is
		// dropped.
		if (page.getView() == null) return;
		BackgroundSelection project = ((MainPage) page.getParentFragment()).getProject();
		if (project != null) page.setMode(project.getMode());
	}
}
