/*
 * Labels for the app's tabs, in four groups separated by blank lines.
 */
package com.talrato.moment.model.enums;

public enum TabLabel {
	HOME,
	EXPLORE,
	INBOX,
	PROFILE,
	
	FACE,
	ACCESSORY,
	ANIMATION,
	BACKGROUND,
	MUSIC,
	SHOP,
	
	SEARCH,
	CONTACTS,
	FACEBOOK,
	
	MY_VIDEOS,
	FAVORITES,
	DRAFTS,
	FOLLOWINGS,
}
