package com.talrato.moment.base;

import android.view.View;

import com.talrato.moment.Talrato;
import com.talrato.moment.model.enums.CharacterModel;

/**
 * The character indicator's left button: the left character is the one edited.
 */
class LeftButtonClickListener implements View.OnClickListener {
	private final TalratoCharacterIndicator indicator;

	LeftButtonClickListener(TalratoCharacterIndicator indicator) {
		this.indicator = indicator;
	}

	@Override
	public void onClick(View v) {
		Talrato.appState.characterState.select(CharacterModel.LEFT);
		indicator.refreshButtons();
	}
}
