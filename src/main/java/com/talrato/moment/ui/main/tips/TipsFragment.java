package com.talrato.moment.ui.main.tips;

/**
 * The tips overlays' own broadcast: TIPS_DISMISS, with the "tag" of the tip to take away.
 */
public final class TipsFragment {
	public static final String TIPS_DISMISS = "com.talrato.moment.TipsDismiss";

	private TipsFragment() {}
}
