/*
 * Landing account screen: inflates its layout and routes the get-started button and the
 * have-an-account link to listeners that each receive this page.
 */
package com.talrato.moment.ui.account;

import android.os.Bundle;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;

public class AccountPage extends TalratoFragment {

    public static final String TAG = AccountPage.class.getSimpleName();

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle state) {
        inflateContent(R.layout.account_page, parent);

        // Get started button

        findView(R.id.account_page_button_get_start).setOnClickListener(new GetStartClickListener(this));

        // Have an account text

        findView(R.id.account_page_have_account_text_layout).setOnClickListener(new HaveAccountClickListener(this));
    }

    /**
     * Posts the navigation through runOnUi, so the AccountPageUiTask runs there rather than on
     * whatever thread calls this method.
     */
    public final void openPhoneSignUp() {
        runOnUi(new AccountPageUiTask(this));
    }
}
