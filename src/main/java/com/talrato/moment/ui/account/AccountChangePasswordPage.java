/*
 * Lets the user set a new password from two fields, the new value and its confirmation. The change
 * button is enabled only while both pass Validator.isValidPassword. On click, submitPassword
 * checks connectivity, then equality, then validity. It then sends the session's stored password
 * hash and a hash of the new text to the change call. A true result shows a toast and closes the
 * page; false shows a generic error.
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
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.util.AccountApi;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.util.Validator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

/**
 * 修改密码页
 */
public class AccountChangePasswordPage extends LayerFragment {

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedInstanceState)
    {
        inflateView(R.layout.account_change_password_page, container, false);
        setClearOnPause(true);

        final Button button = (Button)findView(R.id.account_change_passwd_page_button_change);
        // Text watchers only fire on edits, so the initial disabled state has to be set explicitly
        // here.
        ScreenUtil.setButtonEnabled(button, false);

        final EditText editNew = (EditText)findView(R.id.account_change_passwd_page_edittext_new_passwd);
        final EditText editConfirmed = (EditText)findView(R.id.account_change_passwd_page_edittext_new_passwd_confirmed);
        // The two fields are captured as final locals by the lambda and the watchers instead of
        // being kept as members.
        button.setOnClickListener(v -> submitPassword(editNew, editConfirmed, v));

        // 新密码框输入了字符
        editNew.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is this field's new text, and the other field is read directly, so the button
                // tracks both fields whichever one changes. Only validity is tested: two different
                // valid passwords still enable the button, and the mismatch is caught on submit.
                boolean bothValid = Validator.isValidPassword(s.toString()) && Validator.isValidPassword(editConfirmed.getText().toString());
                ScreenUtil.setButtonEnabled(button, bothValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editConfirmed.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the new-password watcher with the roles swapped. Keep the two
                // conditions identical, or the button state will depend on which field was edited
                // last.
                boolean bothValid = Validator.isValidPassword(editNew.getText().toString()) && Validator.isValidPassword(s.toString());
                ScreenUtil.setButtonEnabled(button, bothValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The keyboard is hidden before any check, so it closes even when an alert follows.
     */
    private void submitPassword(EditText editNew, EditText editConfirmed, View v){
        // 隐藏软键盘
        ScreenUtil.hideKeyboard(v);

        // 验证网络可用性
        if (!NetworkUtils.isConnected(getActivity())) {
            AlertBuilder.showNetworkError(getActivity());
        }
        else {
            String newPassword = editNew.getText().toString();
            String confirmPassword = editConfirmed.getText().toString();

            // 密码不一致
            if (!newPassword.equals(confirmPassword)) {
                AlertBuilder.create(getActivity()).withMessage(R.string.mismatch_password).withOkButton().display();
            }
            // 密码不合法
            else if (!Validator.isValidPassword(newPassword) || !Validator.isValidPassword(confirmPassword)) {
                AlertBuilder.create(getActivity()).withMessage(R.string.password_invaild).withOkButton().display();
            }
            // 提交密码信息
            else {
                LoadingDialog.showLoading(getContext());
                // The server receives the current hash from the session and StringUtils.hash of
                // the new text; the plain new password is never put in the request.
                AccountApi.changePassword(UserSession.getPasswordHash(), StringUtils.hash(newPassword))
                        .enqueue(new ApiCallback2<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                LoadingDialog.hideLoading();
                                // 密码提交成功
                                if (result) {
                                    // 回到上一层
                                    runWhenAdded(this::onPasswordChanged);
                                }
                                // 提交密码信息失败
                                else {
                                    // 提示用户
                                    AlertBuilder.showError(getActivity());
                                }
                            }

                            // Called through runWhenAdded. It shows the toast first, then
                            // onBackPressed closes the page with RESULT_OK.
                            private void onPasswordChanged(){
                                ToastHelper.show(getActivity(), R.string.password_changed);
                                onBackPressed();
                            }
                        });
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().withTitle(R.string.change_password).withIconState(MaterialMenuDrawable.IconState.ARROW).withNavigationListener(this::onNavigationIconClick);
    }

    private void onNavigationIconClick(View v) {
        onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // RESULT_OK is reported on every exit, including the arrow and the back key, so the result
        // code alone does not say whether the password changed.
        finishFragment(Activity.RESULT_OK);
        return true;
    }
}
