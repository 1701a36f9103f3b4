/*
 * Holds either a User or a GeoInfo, depending on which constructor is used, plus an enabled flag
 * that starts false and is set through a chainable setter.
 */
package com.talrato.moment.sdk.model;

import com.talrato.moment.sdk.model.poi.GeoInfo;

/**
 * stand for the User or GeoInfo(POI)
 */
public class Subject {
	public User user;
	public GeoInfo geoInfo;
	private boolean enabled = false;
	
	public Subject(User user) {
		this.user = user;
	}
	
	public Subject(GeoInfo geoInfo) {
		this.geoInfo = geoInfo;
	}

	public Subject setEnabled(boolean yes) {
		enabled = yes;
		return this;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
}
