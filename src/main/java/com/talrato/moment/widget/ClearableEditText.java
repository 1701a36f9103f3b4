/*
 * Adds a clear button at the trailing edge of a text field that shows only while the field has
 * focus and holds text; tapping it empties the field and removes any error. The view registers
 * itself as its own touch, focus and text listener, so outside calls to setOnTouchListener and
 * setOnFocusChangeListener are kept in fields, and onTouch and onFocusChange call those listeners
 * after their own handling.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

public class ClearableEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener, View.OnTouchListener {

	private Drawable clearIcon;
	private OnFocusChangeListener focusChangeListener;
	private OnTouchListener touchListener;

	public ClearableEditText(Context context) {
		super(context);
		initView(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Stores the listener instead of replacing this view's own focus handling; onFocusChange
	 * forwards every event to it.
	 */
	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener listener) {
		// avoid outside override!
		this.focusChangeListener = listener;
	}

	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		this.touchListener = listener;
	}

	/**
	 * Runs from each constructor. It sizes the icon as a square of its intrinsic height and starts
	 * it hidden, then installs itself through super so the overrides above do not capture it.
	 */
	private void initView(Context context) {
		clearIcon = ContextCompat.getDrawable(context, R.drawable.register_cancel_white);
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicHeight(), clearIcon.getIntrinsicHeight());

		this.setClearIconVisible(false);

		super.setOnTouchListener(this);
		super.setOnFocusChangeListener(this);
		this.addTextChangedListener(this);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.setClearIconVisible(hasFocus && getText().length() > 0);

		if (focusChangeListener != null)
			focusChangeListener.onFocusChange(v, hasFocus);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int x = (int) event.getX();
		// In right-to-left layouts the icon sits on the left, so x is mirrored: width 300 and a
		// touch at 20 give 280, which falls in the icon zone.
		if (ViewUtils.isRtl()) x = this.getMeasuredWidth() - x;

		// touch on the clear icon
		if (clearIcon.isVisible() && x > getWidth() - getPaddingEnd() - clearIcon.getIntrinsicWidth()) {
			// Clears only on release, but the whole gesture over a visible icon is consumed, so
			// the outside listener never sees it.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				setError(null);
				setText("");
			}

			return true;
		}

		// Touches away from the icon go to the outside listener; returning false lets the EditText
		// handle them normally.
		if (touchListener != null && touchListener.onTouch(v, event)) return true;
		return false;
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// only when focused, clear button is shown
		if (isFocused()) setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * onTouch checks the visible flag, so it has to match whether the drawable is attached as the
	 * end compound drawable.
	 */
	private void setClearIconVisible(boolean show) {
		clearIcon.setVisible(show, false);
		setCompoundDrawablesRelative(null, null, show ? clearIcon : null, null);
	}

}
