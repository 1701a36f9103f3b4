/*
 * Runs the email activation step. open saves the email and password as pending credentials, then
 * starts this page. The page shows the email and sends the entered code, with that password, to
 * the activation call. On success it adds an email credential made from the returned email and the
 * session's password hash, clears the pending pair, saves, broadcasts an account update and
 * finishes with RESULT_OK. The secondary link backs out and opens a verification page on the
 * target fragment when none is already there.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.model.auth.EmailCredential;
import com.talrato.moment.util.AccountApi;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

/**
 * 邮箱激活页面
 */
public class AccountActivateEmailPage extends LayerFragment {

    /**
     * Expects the argument bundle built by open, because the email is read from it without a null
     * check and formatted into the first description string.
     */
    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState)
    {
        inflateView(R.layout.account_activate_page, container, false);
        setClearOnPause(true);

        TextView tv1 = (TextView) findView(R.id.account_activate_page_text1);
        tv1.setText(getResources().getString(R.string.email_activate_description1, getArguments().getString(INTENT_EMAIL_KEY)));
        findView(R.id.account_activate_page_button).setOnClickListener(this::activateAccount);
        findView(R.id.account_activate_text2).setOnClickListener(this::returnToTarget);
    }

    /**
     * The connectivity check runs before the code check. Each failure shows an alert and returns
     * before the loading dialog appears, so the dialog only shows when a request is actually sent.
     */
    private void activateAccount(View v)
    {
        // 验证网络可用性
        if (!NetworkUtils.isConnected(getActivity())) {
            AlertBuilder.showNetworkError(getActivity());
            return;
        }

        EditText code = (EditText)findView(R.id.account_activate_page_edittext);
        // Only an empty code is rejected locally, and it gets the same message as a server
        // rejection. Any other text, whitespace included, goes to the server as typed.
        if (code.getText().toString().isEmpty()) {
            AlertBuilder.create(getActivity())
                    .withMessage(R.string.email_activate_failed)
                    .withPositiveButton(R.string.ok, (DialogInterface.OnClickListener) null)
                    .display();
            return;
        }

        LoadingDialog.showLoading(getContext());
        // The password comes from the arguments given to open, not from the session. Only
        // onSuccess is overridden, so failed requests are left to ApiCallback2's own handling.
        AccountApi.activateEmail(code.getText().toString(), getArguments().getString(INTENT_PASSWORD_KEY))
                .enqueue(new ApiCallback2<String>() {
                    @Override
                    public void onSuccess(String email) {
                        LoadingDialog.hideLoading();

                        // 提交邮箱验证码失败
                        if (TextUtils.isEmpty(email)) {
                            // 提示用户验证失败
                            AlertBuilder.create(getActivity()).withMessage(R.string.email_activate_failed).withOkButton().display();
                        }
                        // 验证成功
                        else {
                            // 保存新的账户数据
                            UserSession.getCredentials().put(new EmailCredential(email, UserSession.getPasswordHash()));
                            // Resetting the pending pair to empty strings undoes what open cached.
                            // The save after it persists both that reset and the newly added
                            // credential.
                            UserSession.setPendingCredentials("", "");
                            UserSession.save();
                            // 通知更新账户UI
                            broadcastIntent(new Intent("com.talrato.moment.UpdateAccount"));
                            // 任务栈处理，并回到上层Fragment
                            runWhenAdded(this::finishActivation);
                        }
                    }

                    // Called through runWhenAdded rather than straight from the network callback.
                    // It reports RESULT_OK to the caller, which started this page with request
                    // code 1001.
                    private void finishActivation(){
                        finishFragment(Activity.RESULT_OK);
                    }
                });
    }

    /**
     * Both tag lookups are taken before onBackPressed finishes this page, so the decision reflects
     * the target's children at click time. If either verification page is found, the user simply
     * returns to it.
     */
    private void returnToTarget(View v){
        // 目标页面中是否已有验证页
        boolean hasVerifyAllPage = FragmentHelper.findByTag(getTargetFragment(), AccountVerifyAllPage.TAG3) != null;
        boolean hasVerifyPage    = FragmentHelper.findByTag(getTargetFragment(), AccountVerifyPage.TAG4) != null;

        onBackPressed();

        // 没有验证页时，退回后打开验证页
        if (!hasVerifyAllPage && !hasVerifyPage) {
            // The cast assumes the target fragment is a LayerFragment, like the caller passed to
            // open.
            AccountVerifyPage.open((LayerFragment)getTargetFragment());
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().withTitle(R.string.email_verify).withIconState(MaterialMenuDrawable.IconState.ARROW).withNavigationListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Back and the toolbar arrow both end with RESULT_CANCELED, unlike the success path's
        // RESULT_OK, so the caller can tell a finished activation from an abandoned one.
        finishFragment(Activity.RESULT_CANCELED);
        return true;
    }

    private static final String INTENT_EMAIL_KEY    = "email";
    private static final String INTENT_PASSWORD_KEY = "password";

    /**
     * The pair is saved before the page starts, so it stays persisted even if activation is never
     * completed. It is cleared only by a successful activation.
     */
    public static void open(LayerFragment caller, String email, String password)
    {
        Bundle args = new Bundle();
        args.putString(INTENT_EMAIL_KEY, email);
        args.putString(INTENT_PASSWORD_KEY, password);
        // 缓存用户输入的账户
        UserSession.setPendingCredentials(email, password);
        UserSession.save();

        caller.startFragmentForResult(new AccountActivateEmailPage(), 1001, args, true);
    }
}
