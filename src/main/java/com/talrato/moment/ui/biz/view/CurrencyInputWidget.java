/*
 * Combines a currency label, an amount field and an error line into one input for money amounts.
 * Typed text is limited to unsigned digits with at most two decimals. Each change is parsed,
 * stored in amount and checked by the registered validators, which set the error text and the
 * colors. When the field loses focus, its text is padded to two decimals. An amount of -1 marks an
 * empty field, and listeners are told 0 in that case.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Locale;

public class CurrencyInputWidget extends LinearLayout {
    private static final String logTag = "CurrencyInputWidget";

    /**
     * Used for the currency background and the amount border when validation fails.
     */
    public static final int errorColor = Color.parseColor("#f73959");

    @BindView(R.id.textview_currency) TextView currencyTextView;
    @BindView(R.id.edittext_amount) EditText amountEditText;
    @BindView(R.id.textview_error) TextView errorTextView;

    /**
     * validateAmount runs these in insertion order. If the list is empty, every amount passes and
     * the colors are left unchanged.
     */
    final List<AmountValidator> validators = Lists.newArrayList();

    double minAmount;

    /**
     * -1 means no amount has been entered, and reset puts it back.
     */
    double amount = -1.0;

    String currency;

    public static abstract class AmountValidator {
        public boolean validate(CurrencyInputWidget widget, double amount) {
            // Default rule: the amount must be positive and at least the minimum. With minAmount
            // 5, an amount of 4.99 fails, and 0 fails whatever the minimum is.
            return (amount >= widget.minAmount) && (amount > 0);
        }

        public abstract String getErrorMessage();
    }

    public CurrencyInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CurrencyInputWidget(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates the content into this view itself, then binds the three child views, which
        // every later call here relies on.
        View v = View.inflate(getContext(), getLayoutResource(), this);
        ButterKnife.bind(this, v);

        amountEditText.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(view, hasFocus));
        amountEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // applyAmount does nothing if the parsed value equals the stored one.
                    applyAmount(parseAmount(s.toString()));
                } else {
                    // Clearing the field returns to the empty state and tells the listener 0.
                    reset();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });

        amountEditText.setOnKeyListener((view, keyCode, event) -> onEnterKey(view, keyCode, event));

        amountEditText.setFilters(new InputFilter[] {
                new DigitsKeyListener(false, true) {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Builds the text as it would look after the edit: dest with the range
                        // dstart..dend replaced by source.
                        StringBuilder sb = new StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString());
                        // Returning an empty string drops the inserted text, so "" means the edit
                        // is refused.
                        CharSequence r = "";
                        switch (sb.toString()) {
                        // A resulting text of exactly 0 is refused, so typing 0 into an empty
                        // field does nothing.
                        case "0":
                            break;
                        // Typing a dot into an empty field inserts "0." instead, which parses as
                        // 0.
                        case ".":
                            r = "0" + source.subSequence(start, end);
                            break;
                        default:
                            int i = sb.indexOf(".");
                            // With text 12.34 and a digit typed at the end, the part after the dot
                            // becomes 345, three characters, so the digit is refused.
                            if (i > 0) {
                                CharSequence s = sb.subSequence(i + 1, sb.length());
                                if (s.length() > 2) {
                                    r = "";
                                    break;
                                }
                            }
                            // Otherwise the unsigned-decimal DigitsKeyListener decides which of
                            // the input is kept.
                            r = super.filter(source, start, end, dest, dstart, dend);
                        }
                        return r;
                    }
        } });

        // The error line starts hidden.
        setErrorEnabled(false);

        if (!isInEditMode()) {
            // The colors are skipped in the layout editor. This is the same pair that reset uses
            // for the non-error state.
            decorateColors(Color.parseColor("#9b5baa"), Color.parseColor("#9b9b9b"));
        }
    }

    private void onFocusChanged(View view, boolean hasFocus) {
        if (!hasFocus) {
            StringBuilder sb = new StringBuilder(amountEditText.getText());
            if (sb.length() > 0) {
                int i = sb.indexOf(".");
                if (i == -1) {
                    // For 12 this sets 12.00. The change goes through the text watcher again, but
                    // the parsed value is unchanged.
                    amountEditText.setText(sb.append(".00").toString());
                } else {
                    // a counts the missing decimals. For 12.5 the dot is at index 2 and the length
                    // is 4, so a = 2 - 1 = 1 and the text becomes 12.50.
                    int a = 2 - (sb.length() - i - 1);
                    if (a > 0) {
                        for (int b = 0; b < a; b++) {
                            sb.append("0");
                        }
                        amountEditText.setText(sb.toString());
                    }
                }
            }

            ViewUtils.hideKeyboard(view);
        }
    }

    private static boolean onEnterKey(View view, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            // Dropping focus runs the padding in onFocusChanged, and returning true consumes the
            // Enter key.
            view.clearFocus();

            ViewUtils.hideKeyboard(view);
            return true;
        }

        return false;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Only the amount field is enabled or disabled. The parent's own clickable flag is not
        // changed.
        amountEditText.setEnabled(clickable);
    }

    /**
     * A subclass may return another layout, but it must still contain the three bound ids with
     * GradientDrawable backgrounds.
     */
    public int getLayoutResource() {
        return R.layout.currency_input_widget;
    }

    public void applyAmount(double a) {
        if (amount != a) {
            amount = a;

            validateAmount(a, true);

            if (amountChangeListener != null) {
                // The empty sentinel is reported as 0, so listeners never receive -1.
                amountChangeListener.onAmountChanged(a == -1.0 ? 0 : a);
            }
        }
    }

    public void addValidator(AmountValidator v) {
        validators.add(v);
    }

    public boolean validate() {
        return validateAmount(amount, true);
    }

    /**
     * byUser controls how an empty value is treated. If true, it is checked as 0, which fails the
     * default rule. If false, the error state is cleared and false is returned.
     */
    public boolean validateAmount(double a, boolean byUser) {
        Logger.debug(logTag, "validateAmount { amount: " + a + ", fromUser: " + byUser + " }");

        // -1 means no amount has been entered
        if (a == -1.0) {
            if (byUser) {
                a = 0;
            } else {
                reset();

                return false;
            }
        }

        boolean r = true;
        for (AmountValidator v : validators) {
            boolean b = v.validate(this, a);
            // r stays false once any validator fails, while b holds only the current validator's
            // result.
            r = r && b;
            if (!b) {
                // The error is cleared only while every validator so far has passed, so the
                // message of the last failing validator stays shown.
                setError(v.getErrorMessage());
            } else if (r) {
                setError("");
            }

            // The currency background shows the overall result and the border shows only this
            // validator's result. After the loop, the border therefore reflects the last validator
            // alone.
            decorateColors(r ? Color.parseColor("#9b5baa") : errorColor, b ? Color.parseColor("#9b9b9b") : errorColor);
        }

        return r;
    }

    public void setError(CharSequence text) {
        errorTextView.setText(text);
        errorTextView.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setErrorEnabled(boolean b) {
        errorTextView.setVisibility(b ? VISIBLE : GONE);
    }

    public void reset() {
        setError("");
        decorateColors(Color.parseColor("#9b5baa"), Color.parseColor("#9b9b9b"));

        // Only the stored amount is cleared. The text in the field is left as it is.
        amount = -1;

        if (amountChangeListener != null) {
            amountChangeListener.onAmountChanged(0);
        }
    }

    public void setCurrency(String s) {
        currency = s;
        currencyTextView.setText(s);
    }

    public void setAmount(double a) {
        // Locale.US keeps a dot as the decimal separator, which matches the input filter and
        // Double.parseDouble. The text watcher then applies the value.
        amountEditText.setText(String.format(Locale.US, "%.2f", a));
    }

    private double parseAmount(String s) {
        double a = 0.0;
        try {
            a = Double.parseDouble(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return a;
    }

    public double getAmount() {
        return amount;
    }

    public interface OnAmountChangeListener {
        void onAmountChanged(double amount);
    }

    OnAmountChangeListener amountChangeListener;

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        amountChangeListener = listener;
    }

    public void setMin(double amount) {
        minAmount = amount;
        // Revalidates the stored amount against the new minimum only when the field holds text.
        if (!TextUtils.isEmpty(amountEditText.getText())) {
            validateAmount(this.amount, false);
        }
    }

    public double getMin() {
        return minAmount;
    }

    public void decorateColors(int currencyColor, int amountColor) {
        Logger.debug(logTag, "decorateColor { currency: " + currencyColor + ", amount: " + amountColor + " }");

        // mutate keeps the color change from reaching other views that share the same drawable
        // state. Both backgrounds must be GradientDrawable instances, or the cast throws.
        GradientDrawable bd = (GradientDrawable) currencyTextView.getBackground().mutate();
        bd.setColor(currencyColor);
        currencyTextView.setBackground(bd);

        bd = (GradientDrawable) amountEditText.getBackground().mutate();
        bd.setStroke(ViewUtils.dpToPixels(1.0F), amountColor);
        amountEditText.setBackground(bd);
    }
}
