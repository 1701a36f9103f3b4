package com.talrato.moment.model;

import com.talrato.moment.model.enums.CharacterModel;

/**
 * What the older studio is doing now, held for the process: the background selection whose
 * characters are edited.
 */
public class AppState {
	public final CharacterState characterState = new CharacterState();

	public static class CharacterState {
		private BackgroundSelection selection;

		/** null while no background is chosen. */
		public BackgroundSelection getSelection() {
			return selection;
		}

		public void setSelection(BackgroundSelection selection) {
			this.selection = selection;
		}

		/** Edits the character of the model, when a background is chosen. */
		public void select(CharacterModel model) {
			if (selection != null) selection.setCharacter(model);
		}
	}
}
