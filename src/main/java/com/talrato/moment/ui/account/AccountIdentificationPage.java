/*
 * Re-authenticates the user before changing email or password. The check is local, with no
 * request: the entered email and a hash of the entered password are compared with the session. On
 * a match, the "target" argument picks the next step. For "email" the page closes and
 * AccountVerifyPage opens on the target fragment. For "password" it closes and the target starts
 * AccountChangePasswordPage. The forgot-password link asks the server to reset the session email's
 * password, then opens AccountResetPasswordPage.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.RestApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.Validator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

/**
 * 账户身份认证页(更改邮箱地址或者密码)
 */
public class AccountIdentificationPage extends LayerFragment {

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState)
    {
        inflateView(R.layout.account_identification_page, container, false);
        setClearOnPause(true);

        // 登录提交按钮
        final Button button = (Button)findView(R.id.account_identification_page_button_login);
        // The email prefill below runs before the watchers are attached, so it does not touch the
        // button. The button stays disabled until the password field gets text.
        ScreenUtil.setButtonEnabled(button, false);
        // 密码输入框
        final EditText editPasswd = (EditText)findView(R.id.account_identification_page_edittext_password);
        // 邮箱输入框
        final EditText editEmail = (EditText)findView(R.id.account_identification_page_edittext_email);
        // 自动填写用户邮箱
        if (!UserUtils.isAnonymous()) {
            editEmail.setText(UserSession.getEmail());
        }

        // 邮箱框输入了字符
        editEmail.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only emptiness is checked. An email of "a" with any password enables the button,
                // and the format is rejected on click with incorrect_email.
                boolean bothFilled = s.length() > 0 && editPasswd.length() > 0;
                // 更新提交按钮
                ScreenUtil.setButtonEnabled(button, bothFilled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editPasswd.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean bothFilled = s.length() > 0 && editEmail.length() > 0;
                ScreenUtil.setButtonEnabled(button, bothFilled);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                handleIdentification(v);
            }

            // Steps run in order: hide the keyboard, check the email format, then compare. The
            // comparison uses exact string equality against UserSession.getEmail() and the stored
            // hash, so an email typed in different case does not match.
            private void handleIdentification(View v){
                ScreenUtil.hideKeyboard(v);

                // 判断邮箱输入是否正确
                String email = editEmail.getText().toString();
                if (!Validator.isValidEmail(email)) {
                    AlertBuilder.create(getActivity()).withMessage(R.string.incorrect_email).withOkButton().display();
                    return;
                }

                // 验证提交的邮箱和密码
                String password = StringUtils.hash(editPasswd.getText().toString());

                // 验证成功
                if (email.equals(UserSession.getEmail()) && password.equals(UserSession.getPasswordHash()))
                {
                    // getArguments() must be set by whoever opens this page. A type matching
                    // neither constant does nothing, and the page stays open.
                    String startType = getArguments().getString(INTENT_IDENTIFICATION_TYPE);
                    // 更改邮箱
                    if (TYPE_EMAIL.equals(startType)) {
                        // This page finishes first, then the next page is opened from the target
                        // fragment, so it stacks on the target rather than on this page.
                        onBackPressed();
                        AccountVerifyPage.open((LayerFragment)getTargetFragment());
                    }
                    // 修改密码
                    else if (TYPE_PASSWORD.equals(startType)) {
                        // The target starts the change page with request code 1001 and no
                        // arguments.
                        onBackPressed();
                        ((LayerFragment)getTargetFragment()).startFragmentForResult(new AccountChangePasswordPage(), 1001, null);
                    }
                }
                // 验证失败
                else {
                    AlertBuilder.create(getActivity()).withMessage(R.string.login_error).withOkButton().display();
                }
            }
        });

        // The link takes the email field only to hide the keyboard once the reply arrives.
        findView(R.id.account_identification_page_button_forget_password)
                .setOnClickListener(v -> requestPasswordReset(editEmail, v));
    }

    private void requestPasswordReset(final EditText editEmail, View v){
        LoadingDialog.showLoading(getContext());
        // The reset uses the session email, not the field's text, so editing the field does not
        // change which account is reset.
        RestApi.resetPassword(UserSession.getEmail())
                .enqueue(new ApiCallback2<Boolean>(){

                    @Override
                    public void onSuccess(Boolean result) {
                        // 隐藏软键盘
                        ScreenUtil.hideKeyboard(editEmail);
                        // 移除等待动画
                        LoadingDialog.hideLoading();
                        // The Boolean is not inspected here; any success opens the reset page,
                        // through runWhenAdded.
                        runWhenAdded(this::openResetPage);
                    }

                    // A false answer (no account found) comes here as a failure.
                    @Override
                    public void onFailure(ResponseException e) {
                        super.onFailure(e);
                        LoadingDialog.hideLoading();
                        // The alert is also wrapped in runWhenAdded because it needs
                        // getActivity().
                        runWhenAdded(() -> AlertBuilder.create(getActivity()).withMessage(R.string.incorrect_email).withOkButton().display());
                    }

                    private void openResetPage(){
                        Bundle args = new Bundle();
                        // The "account" key hands the session email to AccountResetPasswordPage.
                        // That page is started from this one, not from the target, with request
                        // code 1001.
                        args.putString("account", UserSession.getEmail());

                        startFragmentForResult(new AccountResetPasswordPage(), 1001, args);
                    }
                });
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().withTitle(R.string.identification).withIconState(MaterialMenuDrawable.IconState.ARROW).withNavigationListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // RESULT_OK is reported on every exit, including after a successful check.
        finishFragment(Activity.RESULT_OK);
        return true;
    }

    /**
     * Callers must put one of these two strings under INTENT_IDENTIFICATION_TYPE; they are
     * compared with equals against that argument.
     */
    private static final String TYPE_EMAIL = "email";
    private static final String TYPE_PASSWORD = "password";

    private static final String INTENT_IDENTIFICATION_TYPE = "target";
}
