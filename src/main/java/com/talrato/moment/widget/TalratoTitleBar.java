/*
 * A title bar with a title and two buttons, back and next, configured by XML attributes. The
 * constructor only stores the attribute values; onFinishInflate inflates the layout, finds the
 * three child views and applies those values. Every setter uses those child views, so it needs
 * inflation done first. The click listener setters return this so calls can be chained.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;

public class TalratoTitleBar extends RelativeLayout {
	
	private TextView titleView;
	private Button backButton;
	private Button nextButton;
	private String title;
	/**
	 * Empty text by default, not null.
	 */
	private String backText = "";
	private String nextText = "";
	/**
	 * 0, the default, keeps the width from the inflated layout.
	 */
	private int backWidth;
	private int nextWidth;
	private Drawable background;
	private Drawable backDrawable;
	private Drawable nextDrawable;
	
	public TalratoTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Each hasValue check keeps the field default when the attribute is absent.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoTitleBar);
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarTitle)) {
				title = a.getString(R.styleable.TalratoTitleBar_titleBarTitle);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarBackground)) {
				background = a.getDrawable(R.styleable.TalratoTitleBar_titleBarBackground);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarBackIcon)) {
				backDrawable = a.getDrawable(R.styleable.TalratoTitleBar_titleBarBackIcon);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarBackText)) {
				backText = a.getString(R.styleable.TalratoTitleBar_titleBarBackText);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarBackWidth)) {
				// The dimension is converted to whole pixels.
				backWidth = a.getDimensionPixelOffset(R.styleable.TalratoTitleBar_titleBarBackWidth, 0);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarNextIcon)) {
				nextDrawable = a.getDrawable(R.styleable.TalratoTitleBar_titleBarNextIcon);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarNextText)) {
				nextText = a.getString(R.styleable.TalratoTitleBar_titleBarNextText);
			}
			if (a.hasValue(R.styleable.TalratoTitleBar_titleBarNextWidth)) {
				nextWidth = a.getDimensionPixelOffset(R.styleable.TalratoTitleBar_titleBarNextWidth, 0);
			}
			// The TypedArray must be recycled after reading.
			a.recycle();
		}
	}

	@Override
	protected void onFinishInflate() {
		inflate(getContext(), R.layout.talrato_titlebar, this);
		// A null background removes any background.
		setBackground(background);
		titleView = (TextView) findViewById(R.id.titlebar_textview_title);
		titleView.setText(title);

		LayoutParams layoutParams;	
		backButton = (Button) findViewById(R.id.titlebar_button_back);
		// The icon replaces the button's background; null removes it.
		backButton.setBackground(backDrawable);
		backButton.setText(backText);
		if (backWidth > 0) {
			// LayoutParams here is RelativeLayout.LayoutParams, so the cast needs the button's
			// parent to be a RelativeLayout.
			layoutParams = (LayoutParams) backButton.getLayoutParams();
			layoutParams.width = backWidth;
			backButton.setLayoutParams(layoutParams);
		}
		// Visible unless both text and icon are null; with the default "" text the button stays
		// visible even without any back attribute.
		backButton.setVisibility(backText != null || backDrawable != null ? View.VISIBLE : View.INVISIBLE);
		
		nextButton = (Button) findViewById(R.id.titlebar_button_next);
		nextButton.setBackground(nextDrawable);
		nextButton.setText(nextText);
		if (nextWidth > 0) {
			layoutParams = (LayoutParams) nextButton.getLayoutParams();
			layoutParams.width = nextWidth;
			nextButton.setLayoutParams(layoutParams);
		}
		// Same rule as the back button: the default "" keeps it visible.
		nextButton.setVisibility(nextText != null || nextDrawable != null ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Takes a string resource id.
	 */
	public void setText(int id) {
		titleView.setText(id);
	}

	public void setText(CharSequence text) {
		this.titleView.setText(text);
	}

	/**
	 * The "Previous" methods act on the back button.
	 */
	public void setPreviousButtonText(String text) {
		backButton.setText(text);
	}

	public void setNextButtonText(String text) {
		nextButton.setText(text);
	}

	public void setPreviousButtonDrawable(Drawable drawable) {
		backButton.setBackground(drawable);
	}

	/**
	 * Replaces the background with a drawable resource.
	 */
	public void setNextButtonResource(int resid) {
		nextButton.setBackgroundResource(resid);
	}

	public void setPreviousButtonResource(int resid) {
		backButton.setBackgroundResource(resid);
	}

	public void setNextButtonDrawable(Drawable drawable) {
		nextButton.setBackground(drawable);
	}
	
	/**
	 * A plain color replaces any background drawable.
	 */
	public void setPreviousButtonColor(int color) {
		backButton.setBackgroundColor(color);
	}

	public void setNextButtonColor(int color) {
		nextButton.setBackgroundColor(color);
	}
	
	/**
	 * INVISIBLE keeps the button's space, so the title does not shift.
	 */
	public void setPreviousButtonVisibility(boolean visible) {
		backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
	
	public void setNextButtonVisibility(boolean visible) {
		nextButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Returns this so that the two listener setters can be chained.
	 */
	// the older face editor's names for the two below
	public final TalratoTitleBar setOnBackListener(OnClickListener click) {
		// Delegates to the Previous setter and returns its result.
		return setPreviousButtonClickListener(click);
	}

	public final TalratoTitleBar setOnNextListener(OnClickListener click) {
		return setNextButtonClickListener(click);
	}

	/**
	 * Returns this for chaining.
	 */
	public final TalratoTitleBar setPreviousButtonClickListener(OnClickListener click) {
		backButton.setOnClickListener(click);
		return this;
	}

	public final TalratoTitleBar setNextButtonClickListener(OnClickListener click) {
		nextButton.setOnClickListener(click);
		return this;
	}

}
