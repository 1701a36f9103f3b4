/*
 * Shows the signed-in user's email and offers two entries, change email and change password, that
 * both open AccountIdentificationPage with request code 1001 and a "target" argument naming what
 * to change. The email label is filled when the view is built unless UserUtils reports the email
 * as hidden. Between onStart and onStop a receiver listens for the update-account broadcast and
 * rewrites the label from UserSession. The toolbar is reapplied on every resume, and back finishes
 * the page with RESULT_OK.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.ui.account.AccountIdentificationPage;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LabelCell;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class EmailSettingPage extends LayerFragment {

    private BroadcastReceiver accountReceiver;
    // --------------------------- CONSTRUCTORS ---------------------------

    public EmailSettingPage() {
        // Built once in the constructor so that onStart and onStop register and unregister the
        // very same receiver object.
        accountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Only the update-account action is handled; any other action delivered here
                // leaves the label unchanged.
                if ("com.talrato.moment.UpdateAccount".equals(action)) {
                    ((LabelCell)findView(R.id.email_setting_page_label_email)).setText(UserSession.getEmail());
                }
            }
        };
    }

    // -------------------------- OTHER METHODS --------------------------

    @Override
    protected void setContentView2(final ViewGroup viewGroup, final Bundle savedInstanceState) {
        inflateView(R.layout.email_setting_page, viewGroup, false);
        // When the email is hidden, the label keeps whatever text the layout gives it.
        if (!UserUtils.isEmailHidden())
            ((LabelCell)findView(R.id.email_setting_page_label_email)).setText(UserSession.getEmail());
        findView(R.id.email_setting_page_label_email_change).setOnClickListener(this::onChangeEmailClick);
        findView(R.id.email_setting_page_label_password_change).setOnClickListener(this::onChangePasswordClick);
    }

    private void onChangeEmailClick(View view) {
        Bundle b = new Bundle();
        b.putString("target", "email");
        // Both change entries share request code 1001, so only the "target" value ("email" or
        // "password") tells the next page what is being changed.
        startFragmentForResult(new AccountIdentificationPage(), 1001, b);
    }

    private void onChangePasswordClick(View view) {
        // Only the password path checks connectivity first; without a network it shows the
        // no-network alert and opens nothing.
        if (!NetworkUtils.isNetworkAvailable(getActivity()))
            AlertBuilder.showNoNetwork(getActivity());
        else {
            Bundle bundle = new Bundle();
            bundle.putString("target", "password");
            startFragmentForResult(new AccountIdentificationPage(), 1001, bundle);
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Title, back-arrow icon and its click handler are set again on each resume rather than
        // once at creation.
        getToolbar().setTitleRes(R.string.settings)
                .setNavigationIcon(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationOnClickListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View view) {
        popLaunchingStack();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so label updates arrive only while the page is
        // started.
        registerReceiver(accountReceiver, new String[]{"com.talrato.moment.UpdateAccount"});
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(accountReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press after finishing with RESULT_OK.
        finishFragment(Activity.RESULT_OK);
        return true;
    }
}
