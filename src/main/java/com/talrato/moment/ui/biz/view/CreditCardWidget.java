package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrato.moment.R;
import com.stripe.android.model.Card;

/**
 * Card entry: the number, the expiry (MM/YY) and the CVC, each beside its help or scan icon. It
 * turns the input into a Stripe Card and marks the fields that Stripe's checks refuse.
 */
public class CreditCardWidget extends LinearLayout {
    private final EditText numberEditText;
    private final EditText expiryEditText;
    private final EditText cvcEditText;

    public CreditCardWidget(Context context) {
        this(context, null);
    }

    public CreditCardWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.credit_card_widget, this);
        numberEditText = findViewById(R.id.edittext_card_number);
        expiryEditText = findViewById(R.id.edittext_card_expiry);
        cvcEditText = findViewById(R.id.edittext_card_cvc);
    }

    public void setCardNumberTextWatcher(TextWatcher watcher) {
        numberEditText.addTextChangedListener(watcher);
    }

    public void setExpiryDateTextWatcher(TextWatcher watcher) {
        expiryEditText.addTextChangedListener(watcher);
    }

    public void setCvcNumberTextWatcher(TextWatcher watcher) {
        cvcEditText.addTextChangedListener(watcher);
    }

    /** Taps on the scan, expiry and CVC icons go to the listener. */
    public void setOnAssistanceClickListener(View.OnClickListener listener) {
        findViewById(R.id.iv_scan_card).setOnClickListener(listener);
        findViewById(R.id.iv_question_expiry).setOnClickListener(listener);
        findViewById(R.id.iv_question_cvv).setOnClickListener(listener);
    }

    public void setCardNumber(String number) {
        numberEditText.setText(number);
    }

    /** Every field holds enough to be checked: 12 digits or more, MM/YY and 3 digits or more. */
    public boolean isInputComplete() {
        return digits(numberEditText).length() >= 12 && expiryEditText.getText().toString().trim().matches("\\d{1,2}/\\d{2,4}")
                && cvcEditText.getText().toString().trim().length() >= 3;
    }

    /** Null when the expiry cannot be read as MM/YY. */
    public Card getCard() {
        String[] expiry = expiryEditText.getText().toString().trim().split("/");
        if (expiry.length != 2 || TextUtils.isEmpty(expiry[0]) || TextUtils.isEmpty(expiry[1])) return null;
        try {
            return new Card(digits(numberEditText), Integer.valueOf(expiry[0]), Integer.valueOf(expiry[1]), cvcEditText.getText().toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Marks each field that is refused; true when the card passes. */
    public boolean validateCard() {
        Card card = getCard();
        String error = getContext().getString(R.string.error_field_required);
        boolean number = card != null && card.validateNumber();
        boolean expiry = card != null && card.validateExpiryDate();
        boolean cvc = card != null && card.validateCVC();
        numberEditText.setError(number ? null : error);
        expiryEditText.setError(expiry ? null : error);
        cvcEditText.setError(cvc ? null : error);
        return number && expiry && cvc;
    }

    private static String digits(EditText editText) {
        return editText.getText().toString().replaceAll("[\\s-]", "");
    }
}
