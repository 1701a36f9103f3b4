/*
 * Shows a payment screen with two tabs, payment methods and transactions, under an action bar
 * titled with the payment string. The static factory sets the starting tab and pushes the new
 * fragment through a host LayerFragment. Back presses go to the base tab fragment first; when it
 * consumes one and the arguments carry a true "restricted" flag, the whole activity is finished as
 * well.
 */
package com.talrato.moment.ui.biz.payment;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabFragment;

public class PaymentFragment extends HapticTabFragment {
    public static final String TAG = "PaymentFragment";

    /**
     * Builds the fragment without arguments, so the restricted path in handleBackPress is off for
     * fragments made here.
     */
    public static void newInstance(LayerFragment fragment, int currentTab) {
        PaymentFragment paymentFragment = new PaymentFragment();
        paymentFragment.setCurrentTab(currentTab);
        fragment.startFragment(paymentFragment);
    }

    @Override
    public void onActionBarReady(HapticActionBar actionBar) {
        super.onActionBarReady(actionBar);
        actionBar.setTitle(R.string.payment);
    }

    @Override
    public TabPagerAdapter.TabItem[] createTabs() {
        return new TabPagerAdapter.TabItem[] {
                TabPagerAdapter.create(getContext(), new PaymentMethodsPage(), R.string.payment_method),
                TabPagerAdapter.create(getContext(), new TransactionsPage(), R.string.transactions),
        };
    }

    @Override
    public boolean handleBackPress() {
        boolean consumed = super.handleBackPress();
        Logger.debug(TAG, "onBackPressed: " + consumed);

        // Both null checks matter: without arguments, getArguments() is null and getBoolean would
        // throw. Closing the activity happens only after the base class has consumed the press.
        if (consumed && getArguments() != null && getArguments().getBoolean("restricted")) {
            getActivity().finish();
        }
        return consumed;
    }

}
