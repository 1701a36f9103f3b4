package com.talrato.moment.data;

import com.talrato.moment.model.AppState;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.face.FaceCharacter;

import java.util.List;

/**
 * The older studio's characters: the one being edited (of the open project) with its face
 * settings, the faces each wears (FaceCache), and how far the studio has got with loading the
 * faces: 1 while they wait to be loaded, 2 once the studio has started loading them.
 */
public class Characters {
	private final FaceCache faces;
	private final AppState.CharacterState characterState;
	private int state = 1;

	public Characters(FaceCache faces, AppState.CharacterState characterState) {
		this.faces = faces;
		this.characterState = characterState;
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}

	public String getFaceId(CharacterModel model, FaceSource source) {
		return faces.getFaceId(model, source);
	}

	/** The emotion images of the face. */
	public List<String> getFaces(FaceSource source, String faceId) {
		return faces.getFaceImages(source, faceId);
	}

	/** The character being edited: the open project's (the left one while none is open). */
	public Character getCurrent() {
		BackgroundSelection project = characterState.getSelection();
		return new Character(faces.getSelection(project != null ? project.getCharacter() : CharacterModel.LEFT));
	}

	/** A character of the studio's scene. */
	public static class Character {
		private final FaceCharacter faceCharacter;

		Character(FaceCharacter faceCharacter) {
			this.faceCharacter = faceCharacter;
		}

		/** Its face settings. */
		public FaceCharacter getFaceCharacter() {
			return faceCharacter;
		}
	}
}
