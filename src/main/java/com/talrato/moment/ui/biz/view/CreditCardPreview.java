/*
 * Shows one payment card as a brand icon, its last four digits, a check mark when selected, and an
 * alert icon when the card is not valid. The child views are inflated into the view lazily, either
 * after XML inflation or, for instances created in code, when first attached. updateContent fills
 * them only once both the views and a card exist. A card set before attach is stored and drawn on
 * attach.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;

public class CreditCardPreview extends LinearLayout {

    private CreditCard creditCard;

    @BindView(R.id.imageview_brand)
    ImageView brandImageView;

    @BindView(R.id.textview_4digits)
    TextView fourDigitsTextView;

    @BindView(R.id.imageview_selected)
    ImageView selectedImageView;

    @BindView(R.id.imageview_alert)
    ImageView alertImageView;

    public CreditCardPreview(Context context) {
        super(context);
    }

    public CreditCardPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CreditCardPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        bindViews();
        updateContent();
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;

        updateContent();
    }

    /**
     * brandImageView doubles as the bound flag, so calls after the first return early and the
     * layout is never added twice.
     */
    private void bindViews() {
        if (brandImageView != null) {
            return;
        }

        View view = inflate(getContext(), R.layout.credit_card_preview, this);

        ButterKnife.bind(this, view);

        // Both icons start hidden until updateContent or setSelected decide.
        selectedImageView.setVisibility(GONE);
        alertImageView.setVisibility(GONE);
    }

    private void updateContent() {
        // Either piece missing means nothing to draw yet; the other trigger, setCreditCard or
        // attach, draws later.
        if (brandImageView == null || creditCard == null) {
            return;
        }

        brandImageView.setImageResource(creditCard.getBrandIcon());
        fourDigitsTextView.setText(creditCard.last4Digits);
        // Applies a selected state that was set before the views were bound.
        selectedImageView.setVisibility(isSelected() ? VISIBLE : GONE);
        alertImageView.setVisibility(creditCard.isValid ? GONE : VISIBLE);
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so isSelected() matches; before binding only the flag is kept, and
        // updateContent shows it later.
        super.setSelected(selected);
        if (selectedImageView != null) {
            selectedImageView.setVisibility(selected ? VISIBLE : GONE);
        }
    }
}
