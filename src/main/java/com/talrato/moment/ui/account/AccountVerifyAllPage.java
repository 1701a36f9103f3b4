/*
 * Collects an email, a password and a confirmation, then asks the server to register the email.
 * Text watchers on all three fields keep the button enabled only while the email and the password
 * are valid. On click the page checks the network and that both password fields match, shows
 * LoadingDialog, and calls AccountRest.registerEmail. Any failed result shows email_been_verified.
 * A child result with request code 1001 and RESULT_OK closes this page with RESULT_OK too.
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
import com.talrato.moment.rest.api.AccountRest;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.util.Validator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

/**
 * Page that checks an email and collects a password. On success it opens AccountActivateEmailPage
 * with the email and the StringUtils.hash form of the password.
 */
public class AccountVerifyAllPage extends LayerFragment {

	public static final String TAG3 = AccountVerifyAllPage.class.getSimpleName();

	// UI
	EditText emailEdit;
	/**
	 * These fields are kept because the watchers and onEmailVerified read them after
	 * setContentView2 returns.
	 */
	EditText passwordEdit;
	private EditText confirmPasswordEdit;

	@Override
	protected void setContentView2(ViewGroup container, Bundle state) {
		inflateView(R.layout.account_verify_all_page, container, false);
		setClearOnPause(true);
		
		final Button verifyBtn = findView(R.id.account_verify_all_page_button);
		verifyBtn.setOnClickListener(v -> onVerifyClick(v));
		
		emailEdit = findView(R.id.account_verify_all_page_edittext);
		emailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button state depends only on the email (Validator.isValidEmail) and the password
				// (Validator.isValidPassword). The confirmation field is compared only on click.
				boolean valid = Validator.isValidEmail(s.toString()) && Validator.isValidPassword(passwordEdit.getText().toString());
				ScreenUtil.setButtonEnabled(verifyBtn, valid);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		passwordEdit = findView(R.id.account_verify_all_page_edittext_password);
		passwordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean valid = Validator.isValidEmail(emailEdit.getText().toString()) && Validator.isValidPassword(s.toString());
				ScreenUtil.setButtonEnabled(verifyBtn, valid);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		confirmPasswordEdit = findView(R.id.account_verify_all_page_edittext_password_confirmed);
		// This watcher ignores its own text s. It recomputes the same email-and-password condition
		// as the other two.
		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean valid = Validator.isValidEmail(emailEdit.getText().toString()) && Validator.isValidPassword(passwordEdit.getText().toString());
				ScreenUtil.setButtonEnabled(verifyBtn, valid);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		// Runs after all three watchers are attached, so the page always opens with the button
		// disabled.
		ScreenUtil.setButtonEnabled(verifyBtn, false);
	}

	private void onVerifyClick(View v) {
		if(!NetworkUtils.isNetworkAvailable(getActivity()))
			AlertBuilder.showNetworkError(getActivity());
		else 
		{
			// The click path does no format check. It relies on the button being enabled only when
			// both fields are valid.
			if(!confirmPasswordEdit.getText().toString().equals(passwordEdit.getText().toString()))
				AlertBuilder.with(getActivity()).setMessage(R.string.mismatch_password).withOkButton().show();
			else {
				LoadingDialog.show(getContext());
				AccountRest.registerEmail(emailEdit.getText().toString()).enqueue(new ApiCallback() {

					@Override
					public void onResult(boolean succ) {
						LoadingDialog.dismiss();
						if(succ)
							runWhenAdded(() -> onEmailVerified());
						else
							AlertBuilder.with(getActivity()).setMessage(R.string.email_been_verified).withOkButton().show();
					}

					// Reads both fields when the response arrives, so edits made while the request
					// was pending are what get sent on.
					final void onEmailVerified() {
						AccountActivateEmailPage.open(AccountVerifyAllPage.this, emailEdit.getText().toString(), StringUtils.hash(passwordEdit.getText().toString()));
					}
				});
			}
		}
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Other results only reach super. This page stays open when a child finishes with any code
		// other than RESULT_OK.
		if(requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			finishFragment(Activity.RESULT_OK);
		}
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		getToolbar().setTitle(R.string.email_verify).setIconState(MaterialMenuDrawable.IconState.ARROW).setNavigationClickListener(v -> onNavigationIconClick(v));
	}

	private void onNavigationIconClick(View v) {
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {
		// Back and the toolbar arrow both finish with RESULT_OK, like a completed flow.
		finishFragment(Activity.RESULT_OK);
		return true;
	}
}
