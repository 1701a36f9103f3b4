/*
 * Actions on a feed item: share, favourite, post, delete.
 */
package com.talrato.moment.model.enums;

public enum FeedAction { 
	 SHARED, UNSHARED, FAVORITE, UNFAVORITE, POST, DELETE
}
