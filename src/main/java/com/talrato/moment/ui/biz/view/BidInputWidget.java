/*
 * Extends a currency input with bid-strength feedback: after each amount check it colours the
 * input and a status label grey, orange or green for weak, average or strong bids, or the error
 * colour when the amount is zero or below the minimum. setCriteria stores the three thresholds and
 * rechecks any typed amount. validateAmount runs every validator, leaves the last failing message
 * on screen, then picks the status. The validator added in the constructor supplies an
 * insufficient-bid message built from the current currency and minimum.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;

public class BidInputWidget extends CurrencyInputWidget {
    private static final String TAG = BidInputWidget.class.getSimpleName();

    public BidInputWidget(Context context) {
        this(context, null);
    }

    public BidInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the message is overridden; the pass/fail test is AmountValidator's own. The message
        // is built at call time, so it reflects the latest minAmount and currency.
        addValidator(new AmountValidator() {
            @Override
            public String getErrorMessage() {
                return context.getString(R.string.error_insufficient_bid, CurrencyAmount.format(currency, minAmount));
            }
        });
    }

    @BindView(R.id.textview_status)
    TextView statusTextView;

    /**
     * Both stay 0 until setCriteria runs, and with 0 thresholds any positive amount rates strong.
     */
    private double strongAmount, averageAmount;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Skipped in the layout editor preview; otherwise starts the widget in neutral grey.
        if (!isInEditMode()) {
            setStatusColor(Color.parseColor("#9b9b9b"));
        }
    }

    @Override
    public boolean validateAmount(double amount, boolean fromTextChange) {
        Logger.debug(TAG, "validateAmount { amount: " + amount + ", fromUser: " + fromTextChange + " }");

        // -1 is handled two ways: a programmatic check resets the widget and fails, while a check
        // from typing treats it as 0 so the validators and status still run.
        if(amount == -1) {
            if(!fromTextChange) {
                reset();
                return false;
            } else {
                amount = 0;
            }
        }

        // valid stays true only while every validator so far has passed; each failure overwrites
        // the error text, so the last failing validator's message is the one shown.
        boolean valid = true;
        for(AmountValidator v : validators) {
            boolean passed = v.validate(this, amount);
            valid &= passed;
            if (!passed) {
                setError(v.getErrorMessage());
            }
            // 只在第一次沒問題才清除錯誤訊息
            else if (valid){
                setError("");
            }
        }

        // Thresholds are tested from the highest down. With criteria 10, 20, 50, an amount of 30
        // fails the strong test and passes average, giving status 2 (orange); 5 gives -1.
        if (amount == 0) {
            setStatus(-1);
        } else if (amount >= strongAmount) {
            setStatus(3);
        } else if (amount >= averageAmount) {
            setStatus(2);
        } else if (amount >= minAmount) {
            setStatus(1);
        } else {
            setStatus(-1);
        }

        return valid;
    }

    @Override
    public void reset() {
        // Status 0 restores neutral grey with no label, and the listener, if any, is told the
        // amount is 0.
        setStatus(0);
        setError("");
        if(amountChangeListener != null) {
            amountChangeListener.onAmountChanged(0);
        }
    }

    public void setCriteria(double min, double average, double strong) {
        Logger.debug(TAG, "setCriteria { min: " + min + ", average: " + average + ", strong: " + strong + " }");

        this.minAmount = min;
        this.averageAmount = average;
        this.strongAmount = strong;
        // Rechecks only when the field has text, so an empty field is not painted with error
        // status after the thresholds change.
        if (!TextUtils.isEmpty(amountEditText.getText())) {
            validateAmount(amount, false);
        }
    }

    public double getStrong() {
        return strongAmount;
    }

    public double getAverage() {
        return averageAmount;
    }

    @Override
    public double getMin() {
        return minAmount;
    }

    /**
     * Codes: 1 weak, 2 average, 3 strong, each with a label; -1 uses errorColor with no label; 0
     * or any other value is neutral grey with no label.
     */
    private void setStatus(int type) {
        Logger.debug(TAG, "setActionStatus: " + type);

        int color = 0;
        String status = "";
        switch (type) {
            case 1:
                color = Color.parseColor("#9b9b9b");
                status = getResources().getString(R.string.weak_bid);
                break;
            case 2:
                color = Color.parseColor("#f5a623");
                status = getResources().getString(R.string.average_bid);
                break;
            case 3:
                color = Color.parseColor("#a8d34e");
                status = getResources().getString(R.string.strong_bid);
                break;
            case -1:
                color = errorColor;
                break;
            case 0:
            default:
                color = Color.parseColor("#9b9b9b");
                break;
        }

        setStatusColor(color);
        statusTextView.setText(status);
    }

    /**
     * Passes the same colour as both arguments of the base decorateColors, then tints the status
     * label's background.
     */
    public void setStatusColor(int color) {
        super.decorateColors(color, color);
        // mutate() gives this view its own drawable state, so recolouring does not alter other
        // views sharing the resource; the cast requires the label's background to be a
        // GradientDrawable.
        GradientDrawable background = (GradientDrawable)statusTextView.getBackground().mutate();
        background.setColor(color);
        statusTextView.setBackground(background);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.bid_input_widget;
    }
}
