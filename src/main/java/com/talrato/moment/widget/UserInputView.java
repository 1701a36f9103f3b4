/*
 * A text entry bar made of an edit field and a send button, with its layout and an optional length
 * limit taken from XML attributes. After inflation it binds both views, installs the limit and
 * watches the text. The send button is kept enabled only while the field is enabled and holds
 * non-blank text. Text changes and send clicks go to the registered listeners. Focus and enable
 * calls are passed on to the edit field. Attaching and detaching change the host Activity's
 * soft-keyboard mode.
 */
package com.talrato.moment.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;

public class UserInputView extends LinearLayout {

  /**
   * Comes only from the `layout` attribute. The one-argument constructor reads no attributes, so
   * it leaves this 0.
   */
  private int layoutResource;
  /**
   * A value of 0 or less means no length filter is installed.
   */
  private int maxLength;
  @BindView(R.id.edittext)
  AppEditText mEditText;
  @BindView(R.id.button_send)
  Button mSendButton;
  private OnInputListener inputListener;
  private OnInputChangeListener inputChangeListener;
  private OnBackKeyListener backKeyListener;

  public interface OnInputListener {
    void onInput(UserInputView inputView, CharSequence msg);
  }

  public interface OnInputChangeListener {
    void onInputChanged(CharSequence msg);
  }

  public interface OnBackKeyListener {

  }

  public UserInputView(Context context) {
    super(context);
    readAttributes(context, null);
  }

  public UserInputView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  public UserInputView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // With no attributes, both the layout and the length limit stay 0.
    if (null == attrs) return;
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UserInputView);
    if (typedArray.hasValue(R.styleable.UserInputView_maxLength))
      maxLength = typedArray.getInteger(R.styleable.UserInputView_maxLength, 0);
    if (typedArray.hasValue(R.styleable.UserInputView_layout)) {
      layoutResource = typedArray.getResourceId(R.styleable.UserInputView_layout, 0);
    }
    typedArray.recycle();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // The bound fields stay null until this call, so any delegating method used before inflation
    // has no edit field to reach.
    ButterKnife.bind(this, inflate(getContext(), layoutResource, this));
    if (maxLength > 0)
      mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    mEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        // The button state is recomputed on every edit. The listener receives the live Editable
        // rather than a snapshot.
        updateSendButton();
        if (inputChangeListener != null) {
          inputChangeListener.onInputChanged(editable);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

      }
    });
    mSendButton.setOnClickListener(this::onSendClicked);
    // Sets the first button state to match whatever text the layout already holds.
    updateSendButton();
  }

  private void onSendClicked(View v) {
    if (null != inputListener)
      inputListener.onInput(this, mEditText.getText());
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();

    Logger.debug("UserInputView", "onAttachedToWindow ... ");
    // On attach the keyboard starts hidden and the window resizes around it. The layout editor
    // preview skips this.
    if (!isInEditMode())
      ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    Logger.debug("UserInputView", "onDetachedFromWindow ... ");

    ((Activity) getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
  }

  @Override
  public void setOnFocusChangeListener(OnFocusChangeListener listener) {
    mEditText.setOnFocusChangeListener(listener);
  }

  public void setOnEditListener(AppEditText.EditActionListener listener) {
    mEditText.setOnEditListener(listener);
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Only the edit field is disabled. The button then follows through `updateSendButton`, because
    // it needs the field enabled.
    mEditText.setEnabled(enabled);
    updateSendButton();
  }

  @Override
  public void clearFocus() {
    mEditText.clearFocus();
  }

  @Override
  public boolean isFocused() {
    return mEditText.isFocused();
  }

  private void updateSendButton() {
    // The length is counted after trimming: "  " trims to 0 and leaves send disabled, while " hi "
    // trims to 2 and enables it.
    mSendButton.setEnabled(mEditText.isEnabled() && TextUtils.getTrimmedLength(mEditText.getText()) > 0);
  }

  public Editable getText() {
    return mEditText.getText();
  }

  public EditText getEditText() {
    return mEditText;
  }

  public void setHint(int resId) {
    mEditText.setHint(resId);
  }

  public void clearText() {
    mEditText.setText("");
  }

  public void clear() {
    clearText();
  }

  public void setOnInputListener(OnInputListener listener) {
    this.inputListener = listener;
  }

  public void setOnInputChangeListener(OnInputChangeListener listener) {
    this.inputChangeListener = listener;
  }

  public void setOnBackKeyEventListener(OnBackKeyListener listener) {
    this.backKeyListener = listener;
  }
}
