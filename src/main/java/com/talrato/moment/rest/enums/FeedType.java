/*
 * Kinds of feed, by post action and by visibility.
 */
package com.talrato.moment.rest.enums;

public enum FeedType { 
	POST, SHARE, FAVORITE,
	PRIVATE, PUBLIC, VR
}
