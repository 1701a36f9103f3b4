/*
 * Stores one character slot's face choice, a source and an id, in SharedPreferences under keys
 * suffixed with the slot's model name, and reports changes to the faces registry on
 * Talrato.instance. Getters read preferences on every call, so objects sharing a model and
 * preferences see each other's writes. setSource must run before setId, because setId passes the
 * stored source to faces.select; the combined setters keep that order.
 */
package com.talrato.moment.model.face;

import android.content.SharedPreferences;

import com.talrato.moment.Talrato;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.google.api.client.repackaged.com.google.common.base.Objects;

public class FaceCharacter {
	
	public enum Gender {
		FEMALE(11), 
		MALE(12);
		
		private Gender(int id) {
			this.id = id;
		}
		int id;
	}

	private static final String TAG = FaceCharacter.class.getSimpleName();
	
	public static final int FEMALE_GENDER_ID = Gender.FEMALE.id;
	
	private final CharacterModel model;
	private final SharedPreferences preferences;
	
	public FaceCharacter(CharacterModel model, SharedPreferences preferences) {
		this.model = model;		
		this.preferences = preferences;
	}
	
	public final CharacterModel getModel() {
		return model;
	}
	
	public final FaceSource getSource() {
		// With no stored entry the source is CUSTOM; a stored name that no constant has makes
		// valueOf throw IllegalArgumentException.
		return FaceSource.valueOf(preferences.getString("face:source:" + model, FaceSource.CUSTOM.name()));
	}
	public final void setSource(FaceSource source) {
		// apply updates the in-memory preferences at once, so a following getSource already sees
		// the new source.
		preferences.edit().putString("face:source:" + model, source.name()).apply();
	}
	
	public final String getId() {
		// Empty string when no id has been stored.
		return preferences.getString("face:id:" + model, "");
	}
	public final void setId(String id) {
		preferences.edit().putString("face:id:" + model, id).apply();
		Talrato.instance.faces.select(model, getSource(), id);
	}

	public final String getResolvedId() {
		return Talrato.instance.faces.resolve(getSource(), getId());
	}
	
	public final void setSourceAndId(FaceSource source, String id) {
		setSource(source);
		setId(id);
	}
	
	public final void setSourceIdWithFallback(FaceSource source, String id, String fallbackId) {
		setSource(source);
		setId(id); 
		// nothing resolved for the new id yet: register the fallback
		if (getResolvedId().isEmpty())
			Talrato.instance.faces.register(getSource(), getId(), fallbackId);
	}
	
	// the tab-bar studio's names: the face set (of a source, by its id), the model, and the face
	// Unity shows (the face file that stands for it) with its key (its source and id)
	public final void setFace(FaceSource source, String id) {
		setSourceAndId(source, id);
	}

	public final CharacterModel getCharacterModel() {
		return model;
	}

	public final String getFaceData() {
		return getResolvedId();
	}

	/**
	 * Example: source FRIENDS with id "7" gives the key "FRIENDS:7".
	 */
	public final String getFaceKey() {
		return getSource() + ":" + getId();
	}

	@Override
	public String toString() {
		return Objects.toStringHelper(FaceCharacter.class)
				.add("model", model)
				.add("source", getSource())
				.add("id", getId())
				.toString();
	}
}
