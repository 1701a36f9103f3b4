/*
 * Shows a modal text prompt on a dimmed full-screen layer: a card holding a title, a single-line
 * field, a divider and OK/Cancel buttons. Callers configure it through chained setters for title,
 * initial text, empty-input policy, restricted words and maximum length before calling show, which
 * then focuses the field and opens the keyboard. OK trims the input, rejects empty or restricted
 * text while keeping the dialog open, and otherwise dismisses and reports BUTTON_POSITIVE; Cancel
 * and taps on the background close it. A global-layout listener moves the card to the top while
 * the keyboard is visible and back to the center when it hides.
 */
package com.talrato.moment.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.widget.easyview.FreeLayout;
import com.google.common.collect.Lists;

import java.util.List;

public class TextInputDialog extends Dialog {

  private EditText inputField;
  private TextView titleText;
  private TextView okButton;
  private TextView cancelButton;

  private InputClickListener inputClickListener;
  private RestrictedWordsListener restrictedWordsListener;

  /**
   * Checked only by onOkClick; when false, input that is blank after trimming keeps the dialog
   * open.
   */
  private boolean allowEmpty = true;
  private List<String> restrictedWords = Lists.newArrayList();
  /**
   * -1 means no limit; any other value is enforced by the text watcher.
   */
  private int maxLength = -1;

  private FreeLayout rootLayout;

  private FreeLayout cardLayout;

  public TextInputDialog(Context context) {
    super(context, android.R.style.Theme_Translucent_NoTitleBar);

    buildUi();
    initialize();
    bindListeners();
  }

  private void buildUi() {
    // Must run before setContentView, because window features cannot be requested after content
    // has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    final Context ctx = getContext();

    // Root layout - full screen container
    rootLayout = new FreeLayout(ctx);
    rootLayout.setFreeLayoutFF();
    rootLayout.setBackgroundColor(0xAA000000);

    // Card layout - centered content area
    cardLayout = rootLayout.addFreeView(new FreeLayout(ctx), 280, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{});
    cardLayout.setBackgroundResource(R.drawable.com_facebook_auth_dialog_background);
    cardLayout.setPaddingInDp(cardLayout, 24, 24, 24, 24);

    // Title text - at top
    titleText = cardLayout.addFreeView(new TextView(ctx), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    titleText.setTextSize(18);
    titleText.setTextColor(0xFF000000);

    // EditText - below title
    inputField = cardLayout.addFreeView(new EditText(ctx), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, titleText, new int[]{RelativeLayout.BELOW});
    inputField.setTextSize(16);
    inputField.setTextColor(0xFF000000);
    inputField.setBackgroundColor(0);
    inputField.setSingleLine();
    inputField.setMovementMethod(new ScrollingMovementMethod());
    // Zero padding lines the text up with the card's 24dp inner edge and with the divider below
    // it.
    cardLayout.setPaddingInDp(inputField, 0, 0, 0, 0);
    cardLayout.setMarginInDp(inputField, 0, 24, 0, 0);

    // Divider line - below EditText
    View dividerLine = cardLayout.addFreeView(new View(ctx), ViewGroup.LayoutParams.MATCH_PARENT, 1, inputField, new int[]{RelativeLayout.BELOW});
    dividerLine.setBackgroundColor(0xFF000000);
    // Fixes the divider at 1dp tall, whatever the 1 passed to addFreeView produced.
    cardLayout.setHeightInDp(dividerLine, 1.0F);
    cardLayout.setMarginInDp(dividerLine, 0, 2, 0, 0);

    // OK button - below divider, end aligned
    okButton = cardLayout.addFreeView(new TextView(ctx), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.ALIGN_PARENT_END}, dividerLine, new int[]{RelativeLayout.BELOW});
    okButton.setTextSize(14);
    okButton.setTextColor(0xFF000000);
    okButton.setText(R.string.ok);
    cardLayout.setPaddingInDp(okButton, 19, 10, 19, 10);
    cardLayout.setMarginInDp(okButton, 0, 24, 0, 0);

    // Cancel button - below divider, to the start of the OK button
    cancelButton = cardLayout.addFreeView(new TextView(ctx), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, dividerLine, new int[]{RelativeLayout.BELOW}, okButton, new int[]{RelativeLayout.START_OF});
    cancelButton.setTextSize(14);
    cancelButton.setTextColor(0xFF000000);
    cancelButton.setText(R.string.cancel);
    cardLayout.setPaddingInDp(cancelButton, 19, 10, 19, 10);
    cardLayout.setMarginInDp(cancelButton, 0, 24, 0, 0);

    setContentView(rootLayout);
  }

  private void initialize() {
    observeKeyboard();
  }

  private void bindListeners() {
    rootLayout.setOnClickListener(v -> onBackgroundClick(v));
    // Returning true consumes touches on the card so they never reach the root's click listener,
    // which would dismiss the dialog.
    cardLayout.setOnTouchListener((v, event) -> consumeTouch(v, event));
    okButton.setOnClickListener(v -> onOkClick(v));
    cancelButton.setOnClickListener(v -> onCancelClick(v));
    inputField.addTextChangedListener(new TextWatcher() {

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // A limit of -1 skips trimming completely.
        if (maxLength == -1) return;

        final String inputText = editable.toString();
        // The replacement fires this watcher again, but by then the text fits and the second pass
        // does nothing; with maxLength 5, pasting "abcdefg" leaves "abcde".
        if (inputText.length() > maxLength) {
          editable.clear();
          editable.append(inputText.substring(0, maxLength));
        }
      }
    });
  }

  private static boolean consumeTouch(View view, MotionEvent event) {
    return true;
  }

  private void onBackgroundClick(View view) {
    dismiss();
  }

  /**
   * Trimming applies to every check here and to the text reported on OK; for example "  admin "
   * becomes "admin".
   */
  private void onOkClick(View view) {
    final String inputText = inputField.getText().toString().trim();

    // An empty or whitespace-only entry clears the field and keeps the dialog open without
    // notifying any listener.
    if (!allowEmpty && TextUtils.isEmpty(inputText)) {
      inputField.getEditableText().clear();
      return;
    }

    // Matching is exact and case-sensitive against the trimmed text; a match notifies the
    // restricted-words listener and keeps the dialog open.
    for (int i = 0; i < restrictedWords.size(); i++) {
      if (TextUtils.equals(inputText, restrictedWords.get(i))) {
        if (restrictedWordsListener != null)
          restrictedWordsListener.onRestrictedWordsFound(inputText);

        return;
      }
    }

    // The dialog is dismissed before the listener runs, so the callback may safely show another
    // dialog.
    dismiss();

    if (inputClickListener != null)
      inputClickListener.onInputClick(Dialog.BUTTON_POSITIVE, inputText);
  }

  private void onCancelClick(View view) {
    // Unlike OK, Cancel reports the raw untrimmed text with BUTTON_NEGATIVE.
    dismiss();

    if (inputClickListener != null)
      inputClickListener.onInputClick(Dialog.BUTTON_NEGATIVE, inputField.getText().toString());
  }

  public TextInputDialog setTitleText(String content) {
    titleText.setText(content);
    return this;
  }

  public TextInputDialog setInputText(String content) {
    inputField.setText(content);
    return this;
  }

  public TextInputDialog setAllowEmpty(boolean allowEmpty) {
    this.allowEmpty = allowEmpty;
    return this;
  }

  /**
   * The list is stored as given rather than copied, so later changes the caller makes to it affect
   * the check in onOkClick.
   */
  public TextInputDialog setRestrictedWords(List<String> restrictedWords) {
    this.restrictedWords = restrictedWords;
    return this;
  }

  public TextInputDialog setMaxLength(int maxLength) {
    this.maxLength = maxLength;
    return this;
  }

  public TextInputDialog setInputClickListener(InputClickListener listener) {
    this.inputClickListener = listener;
    return this;
  }

  public TextInputDialog setRestrictedWordsListener(RestrictedWordsListener listener) {
    this.restrictedWordsListener = listener;
    return this;
  }

  @Override
  public void show() {
    super.show();

    // Posting delays the focus request until the dialog's window has been set up by show, so the
    // keyboard can attach to the field.
    inputField.post(() -> focusInput());
  }

  private void focusInput() {
    this.inputField.requestFocus();
    KeyboardHelper.showKeyboard(this.inputField);
  }

  public interface InputClickListener {
    void onInputClick(int id, String inputText);
  }

  public interface RestrictedWordsListener {
    void onRestrictedWordsFound(String restrictedWord);
  }

  /**
   * Uses the same test as the color picker: the keyboard counts as visible when the hidden strip
   * below the visible frame is taller than 15% of the root view's height.
   */
  private void observeKeyboard() {
    final FreeLayout root = rootLayout;

    final ViewTreeObserver treeObserver = root.getViewTreeObserver();
    treeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        final Rect windowFrame = new Rect();
        root.getWindowVisibleDisplayFrame(windowFrame);

        final View rootView = root.getRootView();
        final int screenHeight = rootView.getHeight();
        final int keyboardHeight = screenHeight - windowFrame.bottom;

        // For example, with a height of 1920 and a frame bottom of 1100, 820 > 288, so the card is
        // pinned 100dp from the top.
        if (keyboardHeight > screenHeight * 0.15) {
          // Keyboard is visible - move card to the top
          root.setFreeView(cardLayout, 280, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP});
          // Padding and margins are applied again on each pass alongside the new position rules.
          cardLayout.setPaddingInDp(cardLayout, 24, 24, 24, 24);
          cardLayout.setMarginInDp(cardLayout, 0, 100, 0, 0);
        } else {
          // Keyboard is hidden - center the card
          root.setFreeView(cardLayout, 280, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{RelativeLayout.CENTER_IN_PARENT});
          cardLayout.setPaddingInDp(cardLayout, 24, 24, 24, 24);
          cardLayout.setMarginInDp(cardLayout, 0, 0, 0, 0);
        }
      }
    });
  }
}
