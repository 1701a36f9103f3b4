package com.talrato.moment.model;

import android.content.Intent;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.model.enums.CharacterMode;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.resource.Background;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The studio's chosen background (a Talrato scene by its id, or a custom picture by its path),
 * whether it holds one character or two, and which of them is being edited. As the tab-bar
 * studio's project (Projects opens one for each recording), it also holds the picks of the
 * recording (the accessory equipped, the animation and the music, by their catalog ids): loading
 * it tells the studio's tabs its background and mode, releasing it forgets the picks. Its text is
 * its description for Unity (a reply's scene).
 */
public class BackgroundSelection {
	public Background.Source source;
	public String data;
	private CharacterMode mode = CharacterMode.SINGLE;
	private CharacterModel character = CharacterModel.LEFT;
	private String equippedItem = "";
	private int animationId = -1;
	private final List<Integer> musicIds = new ArrayList<Integer>();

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

	// the tab-bar studio's names for the two above
	public CharacterMode getCharacterMode() {
		return mode;
	}

	public CharacterModel getCharacterModel() {
		return character;
	}

	public void setMode(CharacterMode mode) {
		this.mode = mode;
	}

	public String getEquippedItem() {
		return equippedItem;
	}

	public void setEquippedItem(String equippedItem) {
		this.equippedItem = equippedItem;
	}

	public int getAnimationId() {
		return animationId;
	}

	public void setAnimationId(int animationId) {
		this.animationId = animationId;
	}

	/** The music picked (the list is the project's own: the music page keeps the one in use in it). */
	public List<Integer> getMusicIds() {
		return musicIds;
	}

	public void load() {
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.BackgroundChanged").putExtra("source", source).putExtra("data", data));
		AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.CharacterModeChanged"));
	}

	public void release() {
		equippedItem = "";
		animationId = -1;
		musicIds.clear();
	}

	@Override
	public String toString() {
		try {
			return new JSONObject().put("source", source).put("data", data).put("mode", mode).put("character", character.getId()).toString();
		} catch (JSONException e) {
			return "{}";
		}
	}
}
