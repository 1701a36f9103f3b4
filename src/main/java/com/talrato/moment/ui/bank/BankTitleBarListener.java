package com.talrato.moment.ui.bank;

import android.view.View;

/**
 * The bank's title bar back button: leaves the bank as the back key does.
 */
public class BankTitleBarListener implements View.OnClickListener {
    private final BankFragment fragment;

    public BankTitleBarListener(BankFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isAdded()) fragment.consumesBackPress();
    }
}
