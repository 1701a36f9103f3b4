package com.talrato.moment.util;

import android.content.Context;

import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.UnityToAndroid;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.AvatarManager;
import com.talrato.moment.service.core.ServiceLocator;

import java.util.Arrays;
import java.util.UUID;

/**
 * New ids of the studio's faces and avatars, and the avatar menu's flip, delete and duplicate
 * (told to Unity).
 */
public class FaceIdGenerator {

	public static String generate() {
		return UUID.randomUUID().toString();
	}

	/** A new id that none of the manager's faces has. */
	public static String generate(AvatarManager manager) {
		String id = generate();
		while (Arrays.asList(manager.getFaceIds()).contains(id)) id = generate();
		return id;
	}

	public static void flip(String avatarId) {
		AndroidToUnity.flip(avatarId);
	}

	/** Takes the avatar out of the scene, as Unity's own remove does. */
	public static void delete(String avatarId) {
		UnityToAndroid.onRemoveSticker(avatarId);
	}

	/**
	 * A new avatar beside the given one: its face and accessories, and its animation when it has
	 * one.
	 */
	public static void duplicate(Context context, String avatarId, Sticker animation) {
		AvatarManager manager = ServiceLocator.getInstance(context).avatarManager;
		String id = generate() + "_RIGHT";
		String face = manager.getFaceSelection(avatarId);
		manager.setFaceSelection(id, face);
		AndroidToUnity.changeCharacterFace(id, face);
		AndroidToUnity.equipAccessories(id, manager.getAccessories(avatarId));
		if (animation != null) AndroidToUnity.playAnimation(id, new StickerPackage(animation.pkgId), animation);
	}
}
