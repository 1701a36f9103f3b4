package com.talrato.moment.model;

import com.talrato.moment.model.enums.CharacterMode;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.resource.Background;

/**
 * The studio's chosen background (a Talrato scene by its id, or a custom picture by its path),
 * whether it holds one character or two, and which of them is being edited.
 */
public class BackgroundSelection {
	public Background.Source source;
	public String data;
	private CharacterMode mode = CharacterMode.SINGLE;
	private CharacterModel character = CharacterModel.LEFT;

	public BackgroundSelection(Background.Source source, String data, CharacterMode mode) {
		this.source = source;
		this.data = data;
		this.mode = mode;
	}

	public CharacterMode getMode() {
		return mode;
	}

	public CharacterModel getCharacter() {
		return character;
	}

	public void setCharacter(CharacterModel character) {
		this.character = character;
	}
}
