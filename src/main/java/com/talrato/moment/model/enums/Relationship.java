/*
 * Relationship states between users: following, followed, and blocking.
 */
package com.talrato.moment.model.enums;

public enum Relationship { 
	 BE_FOLLOWED, FOLLOWED, UNFOLLOWED, BLOCKED, UNBLOCKED
}
