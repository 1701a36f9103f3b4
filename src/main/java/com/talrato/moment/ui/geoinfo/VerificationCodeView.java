/*
 * Builds a four-box numeric code entry: one-digit EditTexts in a row inside an inner
 * RelativeLayout, with an overlay view above them that takes the touches. Typing a digit moves
 * focus to the next box. Delete in an empty box moves back and clears the previous one. Every
 * change reports the joined code to the OnCodeChangedListener. Taps reach the overlay rather than
 * the boxes, and focusFirstEmpty picks which box gets focus.
 */
package com.talrato.moment.ui.geoinfo;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.talrato.moment.R;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.ViewUtils;

public class VerificationCodeView extends RelativeLayout {
    
    /**
     * Created in setup, which every constructor calls; edits made through these fields still
     * trigger the watchers bound below.
     */
    public EditText firstInput;
    public EditText secondInput;
    public EditText thirdInput;
    public EditText fourthInput;
    public View focusTouchArea;
    
    /**
     * May be null; every notification checks it first.
     */
    private OnCodeChangedListener changeListener;
    
    /**
     * Receives the current joined code, 0 to 4 characters, after each edit and each Delete key
     * press on boxes two to four.
     */
    public interface OnCodeChangedListener {
        void onCodeChanged(String code);
    }
    public VerificationCodeView(Context context) {
        super(context);
        setup(context);
    }
    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }
    public VerificationCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }
    /**
     * Called from every constructor; it creates the boxes and overlay and then binds their
     * listeners.
     */
    public void setup(Context context) {
        RelativeLayout parent = new RelativeLayout(context);
        parent.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The boxes are children of this inner wrap_content layout, so the RelativeLayout rules
        // below resolve against siblings in it.
        addView(parent);

        firstInput = new EditText(context);
        // Ids let the END_OF and ALIGN rules of later siblings refer to this box; they need only
        // be distinct within the inner layout.
        firstInput.setId(0x1003);
        // A fixed 20 dp width with 28 sp text holds one digit; the watcher below keeps the box at
        // one character.
        firstInput.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(20.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        firstInput.setTextSize(28);
        firstInput.setTextColor(0xff000000);
        firstInput.setBackgroundColor(Color.TRANSPARENT);
        firstInput.setGravity(Gravity.CENTER);
        // Sets the drawable as background, replacing the transparent colour set just above.
        firstInput.setBackgroundResource(R.drawable.edit_bg);
        firstInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        firstInput.setSingleLine(true);
        parent.addView(firstInput);

        secondInput = new EditText(context);
        secondInput.setId(0x1004);
        secondInput.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(20.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        secondInput.setTextSize(28);
        secondInput.setTextColor(0xff000000);
        secondInput.setBackgroundColor(Color.TRANSPARENT);
        secondInput.setGravity(Gravity.CENTER);
        secondInput.setBackgroundResource(R.drawable.edit_bg);
        secondInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        secondInput.setSingleLine(true);
        ((LayoutParams)secondInput.getLayoutParams()).addRule(END_OF, firstInput.getId());
        ((LayoutParams)secondInput.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(8.0F));
        parent.addView(secondInput);

        thirdInput = new EditText(context);
        thirdInput.setId(0x1005);
        thirdInput.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(20.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        thirdInput.setTextSize(28);
        thirdInput.setTextColor(0xff000000);
        thirdInput.setBackgroundColor(Color.TRANSPARENT);
        thirdInput.setGravity(Gravity.CENTER);
        thirdInput.setBackgroundResource(R.drawable.edit_bg);
        thirdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        thirdInput.setSingleLine(true);
        ((LayoutParams)thirdInput.getLayoutParams()).addRule(END_OF, secondInput.getId());
        ((LayoutParams)thirdInput.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(8.0F));
        parent.addView(thirdInput);

        fourthInput = new EditText(context);
        fourthInput.setId(0x1006);
        fourthInput.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(20.0F), ViewGroup.LayoutParams.WRAP_CONTENT));
        fourthInput.setTextSize(28);
        fourthInput.setTextColor(0xff000000);
        fourthInput.setBackgroundColor(Color.TRANSPARENT);
        fourthInput.setGravity(Gravity.CENTER);
        fourthInput.setBackgroundResource(R.drawable.edit_bg);
        fourthInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        fourthInput.setSingleLine(true);
        ((LayoutParams)fourthInput.getLayoutParams()).addRule(END_OF, thirdInput.getId());
        ((LayoutParams)fourthInput.getLayoutParams()).setMarginStart(ViewUtils.dpToPixels(8.0F));
        parent.addView(fourthInput);
        
        // Overlay spanning all four boxes; touches on it pick the box to focus.
        focusTouchArea = new View(context);
        focusTouchArea.setId(0x1007);
        focusTouchArea.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((LayoutParams)focusTouchArea.getLayoutParams()).addRule(ALIGN_START, firstInput.getId());
        ((LayoutParams)focusTouchArea.getLayoutParams()).addRule(ALIGN_TOP, firstInput.getId());
        ((LayoutParams)focusTouchArea.getLayoutParams()).addRule(ALIGN_END, fourthInput.getId());
        ((LayoutParams)focusTouchArea.getLayoutParams()).addRule(ALIGN_BOTTOM, fourthInput.getId());
        // Added last, so it lies above the boxes and receives touches within their combined bounds
        // first.
        parent.addView(focusTouchArea);
        
        // Must run after all four boxes and the overlay exist, since each watcher refers to its
        // neighbour.
        bindInputListeners();
    }
    
    private void bindInputListeners() {
        firstInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Keeps only the last character when the box holds more: "3" with "7" typed
                // becomes "37", and deleting the first character leaves "7". The delete edits the
                // same Editable, which calls this watcher again with one character. Focus then
                // moves to the next box; an empty box only notifies.
                if (editable.toString().length() > 0) {
                    if (editable.toString().length() > 1) {
                        editable.delete(0, editable.toString().length() - 1);
                    }

                    // Clearing before requesting leaves a single focused box.
                    firstInput.clearFocus();
                    secondInput.requestFocus();
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        });
        
        secondInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    if (editable.toString().length() > 1) {
                        editable.delete(0, editable.toString().length() - 1);
                    }

                    secondInput.clearFocus();
                    thirdInput.requestFocus();
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        });
        
        thirdInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    if (editable.toString().length() > 1) {
                        editable.delete(0, editable.toString().length() - 1);
                    }

                    thirdInput.clearFocus();
                    fourthInput.requestFocus();
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        });
        
        fourthInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int length, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    if (editable.toString().length() > 1) {
                        editable.delete(0, editable.toString().length() - 1);
                    }

                    // The last box has no next box, so the keyboard is hidden instead.
                    KeyboardHelper.hideKeyboard(fourthInput);
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        });
        
        // The first box gets no key listener, as there is no box before it.
        secondInput.setOnKeyListener((v, keyCode, event) -> handleBackspaceSecond(v, keyCode, event));
        thirdInput.setOnKeyListener((v, keyCode, event) -> handleBackspaceThird(v, keyCode, event));
        fourthInput.setOnKeyListener((v, keyCode, event) -> handleBackspaceFourth(v, keyCode, event));
        focusTouchArea.setOnTouchListener((v, event) -> onTouchFocusArea(v, event));
    }
    
    private boolean handleBackspaceSecond(View view, int keyCode, KeyEvent event) {
        // Only the key-down of Delete is handled, so one press acts once.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Moves back only when this box is already empty; clearing the previous box fires
                // its watcher, which reports the shorter code.
                if (secondInput.getText().toString().length() == 0) {
                    secondInput.clearFocus();
                    firstInput.requestFocus();
                    firstInput.getEditableText().clear();
                }
                
                // Fires before the EditText applies the key, so when the box still held a digit
                // the reported code includes it; that box's watcher reports again after the
                // deletion.
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        }
        // Returning false lets the EditText still process the Delete key.
        return false;
    }

    /**
     * Same steps as handleBackspaceSecond, one box further on.
     */
    private boolean handleBackspaceThird(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (thirdInput.getText().toString().length() == 0) {
                    thirdInput.clearFocus();
                    secondInput.requestFocus();
                    secondInput.getEditableText().clear();
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        }
        return false;
    }
    
    /**
     * Same steps again for the last box, stepping back to the third.
     */
    private boolean handleBackspaceFourth(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (fourthInput.getText().toString().length() == 0) {
                    fourthInput.clearFocus();
                    thirdInput.requestFocus();
                    thirdInput.getEditableText().clear();
                }
                
                if (changeListener != null) {
                    changeListener.onCodeChanged(getVerificationCode());
                }
            }
        }
        return false;
    }
    
    /**
     * Consumes every touch action, down, move and up alike, so focusFirstEmpty runs for each and
     * the boxes never receive the touch.
     */
    private boolean onTouchFocusArea(View view, MotionEvent event) {
        focusFirstEmpty();
        return true;
    }
    
    /**
     * Each setText fires that box's watcher, so the listener is notified as each box is cleared;
     * focus then returns to the first box with the keyboard hidden.
     */
    public void clearCode() {
        firstInput.setText("");
        secondInput.setText("");
        thirdInput.setText("");
        fourthInput.setText("");
        
        fourthInput.clearFocus();
        thirdInput.clearFocus();
        secondInput.clearFocus();
        firstInput.requestFocus();
        
        KeyboardHelper.hideKeyboard(firstInput);
    }
    
    /**
     * Empty boxes add nothing, so gaps close up: "1", "", "3", "" gives "13"; the result is 0 to 4
     * characters long.
     */
    public String getVerificationCode() {
        return firstInput.getText().toString() + secondInput.getText().toString() + thirdInput.getText().toString() + fourthInput.getText().toString();
    }
    
    public void setOnCodeChangedListener(OnCodeChangedListener listener) {
        changeListener = listener;
    }
    
    /**
     * Clears all focus, then checks the boxes from the fourth backwards and focuses the box after
     * the last filled one. That is the fourth if the third or fourth is filled, or the first if
     * all are empty, and the keyboard is shown on it. E.g. with only the second filled it focuses
     * the third, even though the first is empty.
     */
    public void focusFirstEmpty() {
        firstInput.clearFocus();
        secondInput.clearFocus();
        thirdInput.clearFocus();
        fourthInput.clearFocus();
        
        if (!TextUtils.isEmpty(fourthInput.getText().toString())) {
            fourthInput.requestFocus();
            KeyboardHelper.showKeyboard(fourthInput);
        } else if (!TextUtils.isEmpty(thirdInput.getText().toString())) {
            fourthInput.requestFocus();
            KeyboardHelper.showKeyboard(fourthInput);
        } else if (!TextUtils.isEmpty(secondInput.getText().toString())) {
            thirdInput.requestFocus();
            KeyboardHelper.showKeyboard(thirdInput);
            
        } else if (!TextUtils.isEmpty(firstInput.getText().toString())) {
            secondInput.requestFocus();
            KeyboardHelper.showKeyboard(secondInput);
        } else {
            firstInput.requestFocus();
            KeyboardHelper.showKeyboard(firstInput);
        }
    }
}
