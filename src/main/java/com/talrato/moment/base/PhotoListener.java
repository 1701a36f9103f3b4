package com.talrato.moment.base;

/**
 * Handed the JPEG data of a picture that TalratoCamera took.
 */
public interface PhotoListener {
	void onPhotoTaken(byte[] jpeg);
}
