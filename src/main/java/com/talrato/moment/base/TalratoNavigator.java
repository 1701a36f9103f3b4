/*
 * A navigation bar with a previous and a next button, whose look and click behaviour come from
 * NavigatorAction objects. The constructor reads optional backgrounds and widths from XML
 * attributes. onFinishInflate inflates the button layout, applies those values and copies the
 * resulting backgrounds into the default action. pushAction saves the current action on a stack
 * and applies the new one, and popAction restores the saved action, or the default one once the
 * stack is empty. applyAction updates both buttons and the bar's visibility, runs the old action's
 * deactivate callback and the new one's activate callback, then tells the change listener.
 */
package com.talrato.moment.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.talrato.moment.R;

import java.util.Stack;

public class TalratoNavigator extends RelativeLayout {
	private static final String logTag = TalratoNavigator.class.getSimpleName();

	/**
	 * popAction falls back to this action when the stack is empty; setDefaultAction replaces it
	 * and applies it at once.
	 */
	private NavigatorAction defaultAction;
	private NavigatorAction currentAction;

	/**
	 * Holds the actions displaced by pushAction, with the most recent on top; the action on screen
	 * is kept in currentAction, not on the stack.
	 */
	private Stack<NavigatorAction> actionStack = new Stack<>();
	
	private OnNavigatorActionChangeListener actionChangeListener;
	
	private Button previousButton;
	private Button nextButton;

	/**
	 * Null when the attribute is absent, in which case onFinishInflate leaves the previous button
	 * invisible.
	 */
	private Drawable previousBackground;
	private Drawable nextBackground;
	
	private int previousWidth;
	private int nextWidth;

	public TalratoNavigator(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoNavigator);
			
			// Indices 0 to 3 follow the order of the R.styleable.TalratoNavigator array. A missing
			// width stays 0, which keeps the layout's own width.
			if (a.hasValue(R.styleable.TalratoNavigator_previousBackground))
				previousBackground = a.getDrawable(R.styleable.TalratoNavigator_previousBackground);
			if (a.hasValue(R.styleable.TalratoNavigator_previousWidth))
				previousWidth = a.getDimensionPixelOffset(R.styleable.TalratoNavigator_previousWidth, 0);

			if (a.hasValue(R.styleable.TalratoNavigator_nextBackground))
				nextBackground = a.getDrawable(R.styleable.TalratoNavigator_nextBackground);
			if (a.hasValue(R.styleable.TalratoNavigator_nextWidth))
				nextWidth = a.getDimensionPixelOffset(R.styleable.TalratoNavigator_nextWidth, 0);
			
			a.recycle();
		}
		
		// Built before inflation so that onFinishInflate can store the buttons' initial
		// backgrounds in it.
		defaultAction = new NavigatorAction(this, this, "default");
	}

	@Override
	protected void onFinishInflate() {
		// The buttons exist only after this inflation, so setPreviousEnabled, setDefaultAction and
		// the push and pop methods must not run before it.
		inflate(getContext(), R.layout.talrato_navigator, this);

		previousButton = (Button) findViewById(R.id.navigator_button_previous);
		previousButton.setBackground(previousBackground);
		if (previousWidth > 0)
			setButtonWidth(previousButton, previousWidth);
		// INVISIBLE rather than GONE keeps the button's space in the layout even when no
		// background was given.
		previousButton.setVisibility(previousBackground != null ? View.VISIBLE : View.INVISIBLE);
		defaultAction.previousDrawable = previousButton.getBackground();

		nextButton = (Button) findViewById(R.id.navigator_button_next);
		nextButton.setBackground(nextBackground);
		if (nextWidth > 0)
			setButtonWidth(nextButton, nextWidth);
		nextButton.setVisibility(nextBackground != null ? View.VISIBLE : View.INVISIBLE);
		defaultAction.nextDrawable = nextButton.getBackground();
	}
	
	private static void setButtonWidth(View v, int width) {
		RelativeLayout.LayoutParams lp = (LayoutParams) v.getLayoutParams();
		lp.width = width;
		v.setLayoutParams(lp);
	}

	public final TalratoNavigator setPreviousEnabled(boolean enabled) {
		previousButton.setEnabled(enabled);
		return this;
	}
	
	public final NavigatorAction getDefaultAction() {
		return defaultAction;
	}
	
	public void setDefaultAction(NavigatorAction action) {
		defaultAction = action;
		applyAction(action);
	}

	private void applyAction(NavigatorAction a) {
		// A null click listener hides a button with GONE. A background resource of 0 leaves the
		// button's current background in place.
		previousButton.setVisibility(a.previousClickListener != null ? View.VISIBLE : View.GONE);
		previousButton.setOnClickListener(a.previousClickListener);
		if (a.previousBackgroundRes != 0) previousButton.setBackgroundResource(a.previousBackgroundRes);
		nextButton.setVisibility(a.nextClickListener != null ? View.VISIBLE : View.GONE);
		nextButton.setOnClickListener(a.nextClickListener);
		if (a.nextBackgroundRes != 0) nextButton.setBackgroundResource(a.nextBackgroundRes);
		
		setVisibility(a.visible ? VISIBLE : GONE);
		
		// The deactivate callback runs before currentAction changes and the activate callback runs
		// after it. Reapplying the action that is already current skips deactivate but still runs
		// activate.
		if (currentAction != null && currentAction != a && currentAction.deactivateCallback != null) currentAction.deactivateCallback.run();
		currentAction = a;
		if (a.activateCallback != null) a.activateCallback.run();
		
		// The listener is told last, after both callbacks have run, and only receives the new
		// action's name.
		if (actionChangeListener != null) {
			OnNavigatorActionChangeListener listener = actionChangeListener;
			String name = a.name;
			listener.onNavigatorActionChanged(name);
		}
	}
	
	public final boolean isCurrentAction(String name) {
		return currentAction.name.equals(name);
	}
	
	public final String getCurrentActionName() {
		return currentAction.name;
	}
	
	public final NavigatorAction createAction(String name) {
		return new NavigatorAction(this, this, name);
	}
	
	public final void pushAction(NavigatorAction action) {
		// If nothing has been applied yet, nothing is saved, so a later pop goes straight to
		// defaultAction.
		if (currentAction != null)
			actionStack.push(currentAction);
		
		applyAction(action);
	}
	
	public final void popAction() {
		// Example: with D applied as default, push A then push B leaves the stack as [D, A]; pop
		// applies A, pop applies D, and a further pop applies defaultAction again.
		applyAction(actionStack.isEmpty() ? defaultAction : actionStack.pop());
	}
	
	/** The older pages' forms: an action of the name, pushed by its apply; the current one popped. */
	public final NavigatorAction push(String name) {
		return createAction(name).prepare();
	}

	public final void pop() {
		popAction();
	}

	public void setOnNavigatorActionChangeListener(OnNavigatorActionChangeListener l) {
		// Only one listener is kept; a new call replaces the old one, and null stops
		// notifications.
		actionChangeListener = l;
	}

}
