package com.talrato.moment.model.resource;

import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.enums.ProductType;

public final class Background extends ProductItem {

	/**
	 * Shared instances with ids -1 and -2, both using Source.CUSTOM.
	 */
	public static final Background NONE = new Background(-1, "", "", Source.CUSTOM);
	public static final Background CUSTOM = new Background(-2, "", "", Source.CUSTOM);
	
	/**
	 * Defaults to TALRATO. Only the public constructor sets another source, so backgrounds from
	 * fromRecord are TALRATO.
	 */
	public Source source = Source.TALRATO;

	/** The picture's path: a custom background is named by it ("" for the none and custom cells). */
	public final String path;
	
	public Background(int id, String name, String iconName, Source source) {
		
		super(ProductType.BACKGROUND, id, name, iconName, false);
		path = name;
		
		this.source = source;
	}

	private Background(int id, String name, String iconName, boolean isNew) {
		super(ProductType.BACKGROUND, id, name, iconName, isNew);
		path = name;
	}
	
	public static enum Source {
		TALRATO,
		CUSTOM
	}

	public static Background fromRecord(ProductRow row) {
		// The name comes from prefab_name and the icon name from icon.
		return new Background(row.getInt("id"), row.getString("prefab_name"), row.getString("icon"), row.getBoolean("is_new"));
	}
}
