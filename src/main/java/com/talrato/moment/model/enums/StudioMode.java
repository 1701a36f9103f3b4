package com.talrato.moment.model.enums;

public enum StudioMode { 
	NORMAL, PANORAMA;
	
	/**
	 * A null mode returns false instead of throwing.
	 */
	public static boolean isPanorama(StudioMode mode) {
		return StudioMode.PANORAMA == mode;
	}

	/** The 360 (VR) studio is the panorama one. */
	public static boolean isVr(StudioMode mode) {
		return isPanorama(mode);
	}
}
