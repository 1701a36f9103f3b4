package com.talrato.moment.model.face;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * The older app's faces: the face that each character model wears (a face of a source by its
 * id), and the face file that stands for a face of a source: one registered for it, else its own
 * when the face is on the device.
 */
public class FaceRegistry {
	private final Map<CharacterModel, String> selected = new EnumMap<CharacterModel, String>(CharacterModel.class);
	private final Map<String, String> registered = new HashMap<String, String>();

	private static String key(FaceSource source, String id) {
		return source + ":" + id;
	}

	public synchronized void select(CharacterModel model, FaceSource source, String id) {
		selected.put(model, key(source, id));
	}

	/** The face id that stands for the face ("" when none does). */
	public synchronized String resolve(FaceSource source, String id) {
		String face = registered.get(key(source, id));
		if (face != null) return face;
		return id != null && !id.isEmpty() && FileUtils.getFaceTextureFile(id).exists() ? id : "";
	}

	public synchronized void register(FaceSource source, String id, String faceId) {
		registered.put(key(source, id), faceId);
	}
}
