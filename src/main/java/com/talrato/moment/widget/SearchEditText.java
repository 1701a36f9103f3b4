/*
 * Wraps an AppCompat edit text and forwards four events to one optional listener: focus changes,
 * every text edit, search-key submissions and back-key presses. Each constructor calls
 * setupListeners, so the view sets its own focus, text and editor-action listeners. Calling
 * setOnFocusChangeListener or setOnEditorActionListener from outside replaces those, and the
 * matching callback then stops. Submitting and pressing back both clear focus, and the override of
 * clearFocus then passes focus to the parent view.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditText extends AppCompatEditText {
    private OnEditTextChangedListener listener;

    public SearchEditText(final Context context) {
        super(context);
        setupListeners();
    }

    public SearchEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupListeners();
    }

    public SearchEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupListeners();
    }

    private void setupListeners() {
        setOnFocusChangeListener(this::onFocusChanged);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every change, including ones made by setText, and
                // hands the listener the live Editable rather than a copy of the text.
                if (listener != null) listener.onEditableChanged(s);
            }
        });

        setOnEditorActionListener(this::onEditorAction);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (listener != null) listener.onFocusChanged(hasFocus);
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {

        // Only the search IME action is consumed by returning true; any other action returns false
        // so the default editor handling still runs.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            // The text is trimmed, so "  cats " is submitted as "cats"; focus is cleared before
            // the listener hears of it.
            String text = getEditableText().toString().trim();
            clearFocus();
            if (listener != null) listener.onSearchSubmitted(text);
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard handles it. clearFocus runs for both
        // the down and up events, but onBackPressed fires only on ACTION_DOWN, so one press
        // notifies once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearFocus();
            if (listener != null && event.getAction() == KeyEvent.ACTION_DOWN) listener.onBackPressed();
        }
        // The event is always passed to super, so the back key is not consumed here.
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void clearFocus() {
        // The parent is made focusable first so that its requestFocus can succeed; any exception,
        // such as from a missing parent, is swallowed so clearFocus never throws.
        super.clearFocus();
        // Let the parent container take the focus
        try {
            ((View) getParent()).setFocusable(true);
            ((View) getParent()).setFocusableInTouchMode(true);
            ((View) getParent()).requestFocus();
        } catch (Exception ignored) {}
    }

    /**
     * Only one listener is kept; a new call replaces the old one, and null turns all callbacks
     * off.
     */
    public void setOnEditTextChangedListener(OnEditTextChangedListener listener) {
        this.listener = listener;
    }

    public interface OnEditTextChangedListener {
        void onSearchSubmitted(String text);

        void onBackPressed();

        void onEditableChanged(Editable editable);

        void onFocusChanged(boolean hasFocus);
    }
}
