package com.talrato.moment.data;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.model.AppState;
import com.talrato.moment.model.BackgroundSelection;
import com.talrato.moment.model.enums.CharacterMode;
import com.talrato.moment.model.resource.Background;

import java.util.HashMap;
import java.util.Map;

/**
 * The older studio's projects, one for each inbox replied to (by its id) and a default one: the
 * background and characters that the studio edits. An opened project is the one being edited.
 */
public class Projects {
	private final AppState.CharacterState characterState;
	private final Map<String, BackgroundSelection> projects = new HashMap<String, BackgroundSelection>();

	public Projects(AppState.CharacterState characterState) {
		this.characterState = characterState;
	}

	/** The project of the id (made on the default background, one character, when new), now edited. */
	public synchronized BackgroundSelection open(String id) {
		BackgroundSelection project = projects.get(id);
		if (project == null) {
			String background = String.valueOf(ApplicationLoader.appContext.getResources().getInteger(R.integer.default_background));
			projects.put(id, project = new BackgroundSelection(Background.Source.TALRATO, background, CharacterMode.SINGLE));
		}
		characterState.setSelection(project);
		return project;
	}
}
