/*
 * Notification kinds, each with a fixed integer id; the ids skip values, so the ordinal is not the
 * id. fromId scans every constant and returns null for an unknown id, such as 6, which no constant
 * uses.
 */
package com.talrato.moment.rest.enums;

public enum NotificationType { 
	POST_FAVORITE(1), 
	POST_COLLECT(2), 
	POST_COMMENT(3), 
	POST_UTAG(4), 
	POST_REPLY(5), 
	MAIL_RECEIVE(10), 
	ATTENT_POST(15), 
	ATTENT_COLLECT(16),
	RELATIONSHIP_FOLLOW(20), 
	RELATIONSHIP_JOIN(23), 
	SYSTEM_REFUND(50), 
	SYSTEM_MESSAGE(51), 
	UPLOAD_FACEBOOK(90), 
	UPLOAD_YOUTUBE(91), 
	COLLECT_FREE_COINS(100),
	RESERVED(1000);
	
	int id;
	NotificationType(int i) {
		id = i;
	}
	
	public static NotificationType fromId(int aId) {
		for (NotificationType n : values()) if (n.id == aId) return n;
		return null;
	}
	
	public int getId() {
		return id;
	}
}
