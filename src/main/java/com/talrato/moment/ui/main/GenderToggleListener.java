package com.talrato.moment.ui.main;

import android.widget.CompoundButton;

import com.talrato.moment.model.face.FaceCharacter;

/**
 * The gender switch: checked lists the male accessories, unchecked the female ones.
 */
final class GenderToggleListener implements CompoundButton.OnCheckedChangeListener {
	private final AccessoryPage page;

	GenderToggleListener(AccessoryPage page) {
		this.page = page;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		page.setGender(checked ? FaceCharacter.Gender.MALE : FaceCharacter.Gender.FEMALE);
	}
}
