package com.talrato.moment.base;

import android.view.View;

import com.talrato.moment.Talrato;
import com.talrato.moment.model.enums.CharacterModel;

/**
 * The character indicator's right button: the right character is the one edited.
 */
class RightButtonClickListener implements View.OnClickListener {
	private final TalratoCharacterIndicator indicator;

	RightButtonClickListener(TalratoCharacterIndicator indicator) {
		this.indicator = indicator;
	}

	@Override
	public void onClick(View v) {
		Talrato.appState.characterState.select(CharacterModel.RIGHT);
		indicator.refreshButtons();
	}
}
