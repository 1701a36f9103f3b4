/*
 * Runs a password reset from a verification code and a new password typed twice. The "account"
 * argument fills the description text and is the email sent on the account-based request. Three
 * text watchers enable the reset button only while the code is non-empty and both password fields
 * pass Validator.isValidPassword. A click runs onResetClick, which checks the network, equality
 * and format, then shows LoadingDialog and sends one of two requests. requestReset maps the
 * response to a finish, a retry prompt or an alert, and can call itself again with overwrite set.
 */
package com.talrato.moment.ui.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.BundleBuilder;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.ApiResult;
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

public class AccountResetPasswordPage extends LayerFragment {

	@Override
	protected void setContentView2(ViewGroup container, Bundle state) {
		inflateView(R.layout.account_reset_password_page, container, false);
		setClearOnPause(true);

		final Button resetBtn = findView(R.id.account_reset_passwd_page_button_reset);
		// The button starts with false passed to ScreenUtil.setButtonEnabled and changes only when one of the
		// three watchers below runs.
		ScreenUtil.setButtonEnabled(resetBtn, false);
		final EditText newPwEdit = findView(R.id.account_reset_passwd_page_edittext_new_passwd);
		final EditText newCfmPwEdit = findView(R.id.account_reset_passwd_page_edittext_new_passwd_confirmed);
		final EditText verifyCodeEdit = findView(R.id.account_reset_passwd_page_edittext_verify_code);
		TextView textView = findView(R.id.account_reset_password_page_description);
		// getArguments() must hold an "account" string. A missing bundle throws here, and a
		// missing key leaves the text with a null value and later sends a null email to
		// requestReset.
		textView.setText(getResources().getString(R.string.account_reset_password_page_description, getArguments().getString("account")));
		resetBtn.setOnClickListener(v -> onResetClick(newPwEdit, newCfmPwEdit, verifyCodeEdit, v));
		// Each watcher gets its own field's new text as s and reads the other two fields as they
		// are now. Example: with both passwords valid, typing "1" into the code enables the
		// button, and deleting it disables it again. Whether the passwords match is checked only
		// on click.
		verifyCodeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean enabled = s.length() > 0 && Validator.isValidPassword(newPwEdit.getText().toString()) && Validator.isValidPassword(newCfmPwEdit.getText().toString());
				ScreenUtil.setButtonEnabled(resetBtn, enabled);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		
		newPwEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean enabled = verifyCodeEdit.getText().length() > 0 && Validator.isValidPassword(s.toString()) && Validator.isValidPassword(newCfmPwEdit.getText().toString());
				ScreenUtil.setButtonEnabled(resetBtn, enabled);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		newCfmPwEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean enabled = verifyCodeEdit.getText().length() > 0 && Validator.isValidPassword(newPwEdit.getText().toString()) && Validator.isValidPassword(s.toString());
				ScreenUtil.setButtonEnabled(resetBtn, enabled);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void onResetClick(final EditText newPwEdit, final EditText newCfmPwEdit, final EditText verifyCodeEdit, View v) {
		// The keyboard is hidden before any alert or loading dialog appears, on every click path.
		ScreenUtil.hideKeyboard(v);
		if(!NetworkUtils.isNetworkAvailable(getActivity()))
			AlertBuilder.showNetworkError(getActivity());
		else
		{
			String newPw = newPwEdit.getText().toString();
			String cfmPw = newCfmPwEdit.getText().toString();
			// Equality is checked before Validator.isValidPassword, so differing values report
			// mismatch_password even when both would also fail the format check.
			if(!newPw.equals(cfmPw))
				AlertBuilder.with(getActivity()).setMessage(R.string.mismatch_password).withOkButton().show();
			else if(!Validator.isValidPassword(newPw) || !Validator.isValidPassword(cfmPw))
				AlertBuilder.with(getActivity()).setMessage(R.string.password_invaild).withOkButton().show();
			else
			{
				// Every response path below calls LoadingDialog.dismiss() before doing anything else.
				LoadingDialog.show(getContext());
				// An empty UserSession.getPendingEmail() sends the account-based request. Otherwise the
				// code and the StringUtils.hash form of the new password go to
				// AccountApi.resetPasswordByCode.
				if(TextUtils.isEmpty(UserSession.getPendingEmail()))
					requestReset(getArguments().getString("account"), newPw, verifyCodeEdit.getText().toString(), false);
				else
				AccountApi.resetPasswordByCode(verifyCodeEdit.getText().toString(), StringUtils.hash(newPw))
					.enqueue(new ApiCallback2<Boolean>() {

						@Override
						public void onResult(Boolean succ) {
							LoadingDialog.dismiss();
							// succ is a boxed Boolean, so the check unboxes it. False shows the
							// generic error and leaves the page open.
							if(succ)
								runWhenAdded(() -> onPasswordChanged());
							else
								AlertBuilder.showError(getActivity());
						}
						
						// Runs through runWhenAdded, not straight from onResult. It shows the
						// toast and then calls onBackPressed, which finishes with RESULT_OK.
						final void onPasswordChanged() {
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
		getToolbar().setTitle(R.string.reset_password).setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationClickListener(v -> onNavigationIconClick(v));
	}

	private void onNavigationIconClick(View v) {
		onBackPressed();
	}

	/**
	 * password arrives as plain text and is hashed inside this method. The retry from
	 * onConfirmDuplicateLogin therefore passes the same plain value, and it is hashed once per
	 * request.
	 */
	private void requestReset(final String email, final String password, final String code, final boolean overwrite) {
		AccountApi.resetPasswordAndLogin(getActivity(), email, StringUtils.hash(password), code, overwrite)
		.enqueue(new ApiCallback2<ApiResult>() {

			@Override
			public void onResult(ApiResult result) {
				LoadingDialog.dismiss();
				// A null result is the only success path here. Any non-null result is an error
				// code chosen among the branches below.
				if(result == null) {
					runWhenAdded(() -> onLoginSuccess());
				}
				else if(result.code == 20){
					// Code 20 shows a two-button prompt. OK retries through
					// onConfirmDuplicateLogin, and Cancel only closes the dialog, leaving the page
					// as it was.
					AlertBuilder.with(getActivity()).setMessage(R.string.duplicate_login)
						.setPositiveButton(R.string.ok, (dialog, which) -> onConfirmDuplicateLogin(email, password, dialog, which))
						.setNegativeButton(R.string.cancel, null).show();
				}
				else if(result.code == 2) 
					AlertBuilder.with(getActivity()).setMessage(R.string.login_error).withOkButton().show();
				else if(result.code == 1) {
					AlertBuilder.with(getActivity()).setMessage(R.string.incorrect_email).withOkButton().show();
				}
				else if(result.code == 18) {
					AlertBuilder.with(getActivity()).setMessage(R.string.confirmation_code_error).withOkButton().show();
				}
				else
					AlertBuilder.showError(getActivity());
			}

			// The host activity must be a TalratoActivity, or the cast throws. That happens after
			// finishWithResult has already run.
			final void onLoginSuccess() {
				Bundle b = BundleBuilder.create().withBoolean("first_login", true).build();
				finishWithResult(Activity.RESULT_OK, b);
				((TalratoActivity)getActivity()).onPasswordReset();
			}

			final void onConfirmDuplicateLogin(final String email, final String password, final DialogInterface dialog, final int which) {
			    // onResult dismissed the dialog before showing the prompt, so the retry shows it
			    // again. This second call sends an empty code with overwrite true.
			    LoadingDialog.show(getContext());
			    // 再请求重置密码
			    requestReset(email, password, "", true);
			}

		});
	}

	@Override
	public boolean onBackPressed() {
		// Returning true consumes the press. The page finishes with RESULT_OK whether or not a
		// reset happened.
		finishFragment(Activity.RESULT_OK);
		return true;
	}
	
}
