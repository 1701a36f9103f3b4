package com.talrato.moment.model;

import android.graphics.Bitmap;

/**
 * One recorded clip of the older studio's video editor: Unity's clip id and its thumbnail.
 */
public class Clip {
	public final String id;
	public final Bitmap thumbnail;

	public Clip(String id, Bitmap thumbnail) {
		this.id = id;
		this.thumbnail = thumbnail;
	}
}
