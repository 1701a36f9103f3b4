package com.talrato.moment.model.resource;

import android.net.Uri;

import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.enums.ProductType;

/**
 * A music track of the older studio: its file under the music resources (source), the uri it
 * plays from (the file, or an imported song's uri) and the category that holds it.
 */
public class MusicItem extends ProductItem {
	public final Uri source;
	public Uri uri;
	public String categoryName;

	public MusicItem(ProductType type, int id, String name) {
		super(type, id, name, "", false);
		source = Uri.fromFile(FileUtils.getMusicFile(String.valueOf(id)));
		uri = source;
	}
}
