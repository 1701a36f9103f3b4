/*
 * A search field composite: the constructor reads styled attributes, onFinishInflate inflates the
 * child layout and wires the listeners, and submitSearch passes the text to the OnSearchListener
 * when it is at least minFilterLength long. A search fires on the keyboard search action or Enter,
 * and on every text change while autoFilter is on. A cancel button clears the text and shows only
 * while there is text. Focusing the field opens the soft keyboard after a short delay. setHint and
 * submitSearch need onFinishInflate to have run, since searchEdit is null before it.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.comp.AutoResizeTextButton;

public class TalratoSearchBar extends LinearLayout {
	/**
	 * Defaults to true; the XML attribute or setAutoFilter can switch it off.
	 */
	boolean autoFilter = true;
	/**
	 * With the default of 1, empty text is never submitted, so clearing the field does not search.
	 */
	int minFilterLength = 1;
	boolean showButton;

	EditText searchEdit;
	OnSearchListener searchListener;
	private Drawable background;
	private String hint;

	public TalratoSearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each hasValue check keeps the field default when the attribute is absent.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TalratoSearchBar);
			if (a.hasValue(R.styleable.TalratoSearchBar_searchBarBackground)) {
				background = a.getDrawable(R.styleable.TalratoSearchBar_searchBarBackground);
			}
			if (a.hasValue(R.styleable.TalratoSearchBar_searchBarHint)) {
				hint = a.getString(R.styleable.TalratoSearchBar_searchBarHint);
			}
			if (a.hasValue(R.styleable.TalratoSearchBar_searchBarAutoFilter)) {
				autoFilter = a.getBoolean(R.styleable.TalratoSearchBar_searchBarAutoFilter, true);
			}
			if (a.hasValue(R.styleable.TalratoSearchBar_searchBarShowButton)) {
				showButton = a.getBoolean(R.styleable.TalratoSearchBar_searchBarShowButton, false);
			}
			// The TypedArray must be recycled after reading; no attribute may be read after this.
			a.recycle();
		}
	}

	public void setOnSearchListener(OnSearchListener listener) {
		searchListener = listener;
	}

	public void setHint(int resId) {
		searchEdit.setHint(resId);
	}

	public void setAutoFilter(boolean autoFilter) {
		this.autoFilter = autoFilter;
	}

	/**
	 * A value of 0 lets empty text through, so the cancel button's clear would then fire a search
	 * with "".
	 */
	public void setMinFilterConstraint(int length) {
		this.minFilterLength = length;
	}

	public final void submitSearch() {
		String text = searchEdit.getText().toString();
		// Example: minFilterLength 2 drops "a" and submits "ab".
		if (text.length() >= minFilterLength) {
			if (searchListener != null) {
				searchListener.onSearch(text);
			}
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Adds the layout's views as children of this LinearLayout.
		LayoutInflater.from(getContext()).inflate(R.layout.talrato_search_bar, this);
		// A null background, when no attribute was set, removes any background.
		setBackground(background);

		searchEdit = (EditText) findViewById(R.id.searchbar_edittext);
		if (hint != null) {
			searchEdit.setHint(hint);
		}
		final AutoResizeTextButton cancel = (AutoResizeTextButton) findViewById(R.id.searchbar_button_cancel);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				searchEdit.getText().clear();
			}
		});
		searchEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int id, KeyEvent e) {
				// For an IME action the KeyEvent is null, so it is checked before reading the key
				// code; returning true consumes the event.
				if (id == EditorInfo.IME_ACTION_SEARCH || (e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					submitSearch();
					return true;
				}
				return false;
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// INVISIBLE keeps the button's space, so the field does not shift as text appears.
				cancel.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void afterTextChanged(Editable s) { // called after text change
				// Runs for every edit, including the clear done by the cancel button.
				if (autoFilter) {
					submitSearch();
				}
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// The keyboard request is posted through this view to run 200 ms after focus
					// arrives.
					postDelayed(new Runnable() {
						public void run() {
							InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(searchEdit, 0);
						}
					}, 200);
				}
			}
		});
	}

}
