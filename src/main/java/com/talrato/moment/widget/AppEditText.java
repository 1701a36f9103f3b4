/*
 * An edit text that tells an optional listener when the IME's Done action fires. It also offers
 * the back key to that listener before the IME sees it. With no listener set, both paths behave as
 * the base class does.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports the IME's Done action and lets a listener take the back key before the
 * keyboard closes.
 */
public class AppEditText extends AppCompatEditText {
    public interface EditActionListener {
        /**
         * True consumes the back key, so the keyboard stays.
         */
        boolean onKeyBack(EditText view);

        void onEditDone(EditText view);
    }

    private EditActionListener editListener;

    public AppEditText(Context context) {
        super(context);
    }

    public AppEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEditListener(EditActionListener listener) {
        editListener = listener;
    }

    @Override
    public void onEditorAction(int actionCode) {
        // The listener hears Done first, and the base handling still runs afterwards.
        if (actionCode == EditorInfo.IME_ACTION_DONE && editListener != null) {
            editListener.onEditDone(this);
        }
        super.onEditorAction(actionCode);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is offered, so the key-down always reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && editListener != null && editListener.onKeyBack(this)) {
            // Returning true here stops the event before the IME handles it.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
