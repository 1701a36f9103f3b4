package com.talrato.moment.model.resource;

import com.talrato.moment.model.enums.ProductType;

/**
 * A face to pick on the friends page: whose it is (the id) and the name shown.
 */
public class FaceResource {
	public final ProductType type;
	public final String id;
	public final String name;

	public FaceResource(ProductType type, String id, String name) {
		this.type = type;
		this.id = id;
		this.name = name;
	}
}
