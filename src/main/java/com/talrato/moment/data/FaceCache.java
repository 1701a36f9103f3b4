package com.talrato.moment.data;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.enums.CharacterModel;
import com.talrato.moment.model.enums.FaceSource;
import com.talrato.moment.model.face.FaceCharacter;
import com.talrato.moment.model.resource.StarResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The older studio's faces: the face that each character model wears of each source (a face of a
 * source by its id, and the source in use, kept with the character's own settings), each face's
 * name and picture, its emotion images (a custom face's under its folder, as the face editor saves
 * them; a friend's or a star's in the cache), and the face file that stands for a face: one
 * registered for it, else its own when it is on the device.
 */
public class FaceCache {
	private final Database database;
	private final Map<String, String> registered = new HashMap<String, String>();

	public FaceCache(Database database) {
		this.database = database;
	}

	private static String key(FaceSource source, String id) {
		return source + ":" + id;
	}

	/** The model wears the face of the source from now on. */
	public void select(CharacterModel model, FaceSource source, String id) {
		AppData.preferences().edit().putString("face:" + source + ":" + model, id).apply();
	}

	/** The face id that the model wears of the source ("" when none). */
	public String getFaceId(CharacterModel model, FaceSource source) {
		return AppData.preferences().getString("face:" + source + ":" + model, "");
	}

	/** The model's face settings: the source in use and its face. */
	public FaceCharacter getSelection(CharacterModel model) {
		return new FaceCharacter(model, AppData.preferences());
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

	/** The name given to the face; a star's is its name in the catalog; "" when it has none. */
	public String getFaceName(FaceSource source, String id) {
		String name = AppData.preferences().getString("name:" + key(source, id), null);
		if (name != null) return name;
		if (source == FaceSource.STARS) {
			for (StarResource star : database.findTalratoStars("")) if (String.valueOf(star.id).equals(id)) return star.name;
		}
		return "";
	}

	public void setFaceName(FaceSource source, String id, String name) {
		AppData.preferences().edit().putString("name:" + key(source, id), name).apply();
	}

	/** The ids of the source's faces whose names hold the keyword. */
	public Collection<String> search(FaceSource source, String keyword) {
		Set<String> ids = new LinkedHashSet<String>();
		String prefix = "name:" + key(source, "");
		for (Map.Entry<String, ?> e : AppData.preferences().getAll().entrySet()) {
			if (e.getKey().startsWith(prefix) && String.valueOf(e.getValue()).contains(keyword)) ids.add(e.getKey().substring(prefix.length()));
		}
		if (source == FaceSource.STARS) {
			for (StarResource star : database.findTalratoStars(keyword)) ids.add(String.valueOf(star.id));
		}
		return ids;
	}

	public boolean hasPicture(FaceSource source, String id) {
		return AppData.preferences().contains("picture:" + key(source, id));
	}

	public String getPicture(FaceSource source, String id) {
		return AppData.preferences().getString("picture:" + key(source, id), "");
	}

	public void setPicture(FaceSource source, String id, String picture) {
		AppData.preferences().edit().putString("picture:" + key(source, id), picture).apply();
	}

	/** The folder of a face's emotion images. */
	private static File folder(FaceSource source, String id) {
		File faces = source == FaceSource.CUSTOM ? new File(FileUtils.getRootDir(), "faces")
				: new File(new File(FileUtils.getCacheDir(), "faces"), source.name().toLowerCase());
		return new File(faces, id);
	}

	/** The emotions (their numbers) that the face has an image of. */
	public List<Integer> getEmotions(FaceSource source, String id) {
		List<Integer> emotions = new ArrayList<Integer>();
		File[] files = folder(source, id).listFiles();
		if (files == null) return emotions;
		for (File f : files) {
			String name = f.getName();
			if (name.matches("face_\\d+\\.png")) emotions.add(Integer.valueOf(name.substring(5, name.length() - 4)));
		}
		Collections.sort(emotions);
		return emotions;
	}

	/** The paths of the face's emotion images. */
	public List<String> getFaceImages(FaceSource source, String id) {
		List<String> images = new ArrayList<String>();
		for (int emotion : getEmotions(source, id)) images.add(new File(folder(source, id), "face_" + emotion + ".png").getPath());
		return images;
	}

	/** The user's own faces (their folders), oldest first. */
	public List<String> getCustomFaces() {
		String[] names = new File(FileUtils.getRootDir(), "faces").list();
		List<String> faces = new ArrayList<String>();
		if (names != null) faces.addAll(Arrays.asList(names));
		Collections.sort(faces);
		return faces;
	}
}
