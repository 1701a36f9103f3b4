/*
 * Search bar that inflates its own layout with an edit field and reports queries to a
 * SearchListener. The constructor only reads style attributes into fields. onFinishInflate then
 * inflates the layout, finds the edit field, wires its listeners and applies the stored background
 * and hint, so searchEdit is null until it has run. Typing sends the trimmed query as
 * IME_ACTION_NONE when autoFilter is on, and the keyboard search action sends it as
 * IME_ACTION_SEARCH regardless of autoFilter. Both paths require the minimum length and lowercase
 * only when lowercaseQuery is set, while Back clears the field and focus changes show or hide the
 * keyboard.
 */
package com.talrato.moment.widget;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

/**
 * Search bar with an edit field that reports queries to a {@link SearchListener}
 */
public class CompactSearchBar extends LinearLayout {
    public interface SearchListener {
        void onSearch(String filter, int actionId);
        void onFocusChanged(boolean hasFocus);
        void onCleared();
    }

    private EditText searchEdit;
    private SearchListener searchListener;
    /**
     * lowercaseQuery defaults to false and changes only through the style attribute.
     */
    private boolean autoFilter = true, lowercaseQuery;
    /**
     * With the default of 0 every edit is reported, including one that empties the field.
     */
    private int minFilterLength = 0;
    private Drawable background;
    private String hint;

    public CompactSearchBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompactSearchBar);

            if (a.hasValue(R.styleable.CompactSearchBar_searchBackground)) {
                background = a.getDrawable(R.styleable.CompactSearchBar_searchBackground);
            }

            if (a.hasValue(R.styleable.CompactSearchBar_searchHint)) {
                hint = a.getString(R.styleable.CompactSearchBar_searchHint);
            }

            if (a.hasValue(R.styleable.CompactSearchBar_autoFilter)) {
                autoFilter = a.getBoolean(R.styleable.CompactSearchBar_autoFilter, true);
            }

            if (a.hasValue(R.styleable.CompactSearchBar_lowercaseQuery)) {
                lowercaseQuery = a.getBoolean(R.styleable.CompactSearchBar_lowercaseQuery, false);
            }

            a.recycle();
        }
    }

    public CompactSearchBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnSearchListener(SearchListener listener) {
        searchListener = listener;
    }

    public void setHint(int resId) {
        // searchEdit is assigned in onFinishInflate, so this must not be called before that has
        // run.
        searchEdit.setHint(resId);
    }

    public void setAutoFilter(boolean value) {
        autoFilter = value;
    }

    public void setMinFilterConstraint(int length) {
        minFilterLength = length;
    }

    private void clearSearch() {
        // Clearing the text fires onTextChanged, so with autoFilter on and a minimum of 0 the
        // listener gets onSearch with an empty query before onCleared; clearFocus then reaches
        // onFocusChange(false) if the field was focused.
        searchEdit.setText("");
        searchEdit.clearFocus();
        searchEdit.setCursorVisible(false);
        if (searchListener != null) searchListener.onCleared();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LayoutInflater.from(getContext()).inflate(R.layout.compact_searchbar, this);
        // A background from the attribute replaces the bar's own; without the attribute the
        // existing background stays.
        if (background != null) setBackground(background);

        searchEdit = (EditText) findViewById(R.id.searchbar_edittext);
        searchEdit.setOnClickListener(this::onEditClick);
        searchEdit.setOnKeyListener(this::onKey);
        searchEdit.setOnEditorActionListener(this::onEditorAction);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int previousLength, int count) {
                String query = s.toString().trim();

                // Example: with a minimum of 3, the text " ab " trims to "ab", whose length of 2
                // is too short, so it is not reported.
                if (autoFilter && query.length() >= minFilterLength) {
                    if (searchListener != null) searchListener.onSearch(lowercaseQuery ? query.toLowerCase() : query, EditorInfo.IME_ACTION_NONE);
                }
            }

            @Override public void afterTextChanged(Editable s) {}
        });
        searchEdit.setOnFocusChangeListener(this::onFocusChange);

        // The attribute hint is applied last, once the field has been found.
        if (hint != null) searchEdit.setHint(hint);
    }

    final void onEditClick(View view) {
        searchEdit.setCursorVisible(true);
        ViewUtils.showKeyboard(searchEdit);
    }

    private boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Only the key-down of Back clears the field and is consumed; other keys and the Back
        // key-up pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            clearSearch(); consumed = true;
        }

        return consumed;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ViewUtils.hideKeyboard(searchEdit);
            v.setCursorVisible(false);

            String query = searchEdit.getText().toString().trim();

            // A query that is too short is not reported, but the search action still returns true
            // below and so is consumed.
            if (query.length() >= minFilterLength) {
                if (searchListener != null) searchListener.onSearch(lowercaseQuery ? query.toLowerCase() : query, EditorInfo.IME_ACTION_SEARCH);
            }

            result =  true;
        }

        return result;
    }

    final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) ViewUtils.showKeyboard(searchEdit); else ViewUtils.hideKeyboard(searchEdit);
        // The cursor follows focus, and the listener learns of every change, including the focus
        // loss caused by clearSearch.
        searchEdit.setCursorVisible(hasFocus);
        if (searchListener != null) searchListener.onFocusChanged(hasFocus);
    }
}
