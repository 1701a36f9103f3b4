package com.talrato.moment.base;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * What a TalratoNavigator shows while it is the current action: the click listener and background
 * of each button (a button without a listener is hidden), whether the bar shows at all, and the
 * callbacks run when the action becomes current or stops being current.
 */
public class NavigatorAction {
	final View host;
	final TalratoNavigator navigator;
	final String name;

	View.OnClickListener previousClickListener;
	View.OnClickListener nextClickListener;
	int previousBackgroundRes;
	int nextBackgroundRes;
	Drawable previousDrawable;
	Drawable nextDrawable;
	boolean visible = true;
	Runnable activateCallback;
	Runnable deactivateCallback;

	NavigatorAction(View host, TalratoNavigator navigator, String name) {
		this.host = host;
		this.navigator = navigator;
		this.name = name;
	}

	public final NavigatorAction setPreviousAction(View.OnClickListener listener) {
		previousClickListener = listener;
		return this;
	}

	public final NavigatorAction setNextAction(View.OnClickListener listener) {
		nextClickListener = listener;
		return this;
	}

	public final NavigatorAction onActivate(Runnable callback) {
		activateCallback = callback;
		return this;
	}

	public final NavigatorAction onDeactivate(Runnable callback) {
		deactivateCallback = callback;
		return this;
	}

	/**
	 * Starts the action from the default action's look: its button backgrounds.
	 */
	public final NavigatorAction prepare() {
		NavigatorAction base = navigator.getDefaultAction();
		previousBackgroundRes = base.previousBackgroundRes;
		nextBackgroundRes = base.nextBackgroundRes;
		return this;
	}

	public final void push() {
		navigator.pushAction(this);
	}

	/** The bar hides while the action is current (a page over the tabs). */
	public final NavigatorAction hideTabs() {
		visible = false;
		return this;
	}

	public final void apply() {
		push();
	}
}
