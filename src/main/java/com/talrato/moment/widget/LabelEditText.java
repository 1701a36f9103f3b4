/*
 * Form field built in code: a label on top, a single-line bold EditText below it, and an error
 * text under the EditText, plus helper text and a small icon that start hidden. The children get
 * fixed ids so that RelativeLayout BELOW and END_OF rules can place them relative to each other.
 * setErrorMessage and resetError change the label colour, the EditText background and the error
 * text's visibility together, and keep the error flag that hasError returns. The child views are
 * public fields, so callers can change them directly.
 */
package com.talrato.moment.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

public class LabelEditText extends RelativeLayout {
    public TextView label;
    public EditText editText;
    public TextView errorView;
    public TextView helperText;
    public ImageView icon;

    /**
     * True only between setErrorMessage and the next resetError.
     */
    private boolean error = false;

    public LabelEditText(Context context) {
        super(context);
        setup(context);
    }

    public LabelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public LabelEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public void setup(Context context) {
        setPadding(0, 0, 0, ViewUtils.dpToPixels(19));
        requestFocus();
        setFocusable(true);
        setFocusableInTouchMode(true);

        // label
        label = new TextView(context);
        // These ids are used only by the RelativeLayout rules below and must differ from one
        // another.
        label.setId(4096);
        label.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setTextSize(14);
        label.setTextColor(0xFF9B9B9B);
        label.setMinHeight(ViewUtils.dpToPixels(20));
        label.setGravity(Gravity.CENTER_VERTICAL);
        addView(label);

        // edit text
        editText = new EditText(context);
        // The EditText is placed below the label through this id, with 6dp above it and 4dp below
        // it.
        editText.setId(4099);
        editText.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setTextSize(16);
        editText.setTextColor(Color.BLACK);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setMinHeight(ViewUtils.dpToPixels(22));
        editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        editText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        // edit_bg is the normal background; setErrorMessage swaps it for edit_error_bg and
        // resetError restores it.
        editText.setBackgroundResource(R.drawable.edit_bg);
        editText.setSingleLine();
        editText.setTypeface(null, Typeface.BOLD);
        ((LayoutParams) editText.getLayoutParams()).addRule(RelativeLayout.BELOW, label.getId());
        ((LayoutParams) editText.getLayoutParams()).setMargins(0, ViewUtils.dpToPixels(6), 0, ViewUtils.dpToPixels(4));
        addView(editText);


        // error view
        errorView = new TextView(context);
        // Placed below the EditText and kept GONE until setErrorMessage shows it.
        errorView.setId(4100);
        errorView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        errorView.setTextSize(12);
        errorView.setTextColor(0xFFF73959);
        errorView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        errorView.setVisibility(GONE);
        ((LayoutParams) errorView.getLayoutParams()).addRule(RelativeLayout.BELOW, editText.getId());
        ((LayoutParams) errorView.getLayoutParams()).setMargins(0, ViewUtils.dpToPixels(4), 0, ViewUtils.dpToPixels(4));
        addView(errorView);

        // helper text
        helperText = new TextView(context);
        // Placed below the label, in the same spot as the EditText, and made multi-line and
        // scrollable through ScrollingMovementMethod; it stays GONE unless a caller shows it.
        helperText.setId(4101);
        helperText.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        helperText.setTextSize(16);
        helperText.setTextColor(Color.BLACK);
        helperText.setBackgroundColor(Color.TRANSPARENT);
        helperText.setMinHeight(ViewUtils.dpToPixels(22));
        helperText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        helperText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        helperText.setTextDirection(View.TEXT_DIRECTION_LOCALE);
        helperText.setVisibility(GONE);
        helperText.setSingleLine(false);
        helperText.setTypeface(null, Typeface.BOLD);
        helperText.setMovementMethod(new ScrollingMovementMethod());
        ((LayoutParams) helperText.getLayoutParams()).addRule(RelativeLayout.BELOW, label.getId());
        ((LayoutParams) helperText.getLayoutParams()).setMargins(0, ViewUtils.dpToPixels(6), ViewUtils.dpToPixels(0), ViewUtils.dpToPixels(4));
        addView(helperText);

        // icon
        icon = new ImageView(context);
        // The 16dp icon sits below the label at the end of helperText, so its horizontal position
        // depends on helperText's width.
        icon.setId(4102);
        icon.setLayoutParams(new LayoutParams(ViewUtils.dpToPixels(16), ViewUtils.dpToPixels(16)));
        icon.setImageResource(R.drawable.biz_profile_icon);
        icon.setVisibility(GONE);
        ((LayoutParams) icon.getLayoutParams()).addRule(RelativeLayout.BELOW, label.getId());
        ((LayoutParams) icon.getLayoutParams()).addRule(RelativeLayout.END_OF, helperText.getId());
        ((LayoutParams) icon.getLayoutParams()).setMargins(ViewUtils.dpToPixels(4), ViewUtils.dpToPixels(10), ViewUtils.dpToPixels(4), 0);
        addView(icon);
    }

    /**
     * Restores the label colour and EditText background from setup and hides the error text; the
     * last message stays in errorView, only hidden.
     */
    public void resetError() {
        error = false;
        label.setTextColor(0xFF9B9B9B);
        editText.setBackgroundResource(R.drawable.edit_bg);
        errorView.setVisibility(GONE);
    }

    public void setErrorMessage(String errMsg) {
        error = true;
        // The label takes the same colour as errorView's text.
        label.setTextColor(0xFFF73959);
        editText.setBackgroundResource(R.drawable.edit_error_bg);
        errorView.setVisibility(VISIBLE);
        errorView.setText(errMsg);
    }

    public boolean hasError() {
        return error;
    }
}
