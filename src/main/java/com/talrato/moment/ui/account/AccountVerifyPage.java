/*
 * Lets a user submit a new email for verification. The field is pre-filled with
 * UserSession.getEmail(), and the button follows Validator.isValidEmail as the text changes. On
 * submit the email is checked again, LoadingDialog shows, and AccountRest.registerEmail runs. A
 * successful result opens AccountActivateEmailPage with an empty string in place of a hashed
 * password. The static open picks between this page and AccountVerifyAllPage, always with request
 * code 1001.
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
import com.talrato.moment.rest.api.AccountRest;
import com.talrato.moment.rest.callback.ApiCallback;
import com.talrato.moment.util.AccountUtil;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.Validator;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

public class AccountVerifyPage extends LayerFragment {

	public static final String TAG4 = AccountVerifyPage.class.getSimpleName();
	/**
	 * Kept as a field because the email watcher reads it. It is assigned only after that watcher
	 * is attached.
	 */
	private Button submitButton;

	@Override
	protected void setContentView2(ViewGroup container, Bundle state) {
		inflateView(R.layout.account_verify_page, container, false);
		setClearOnPause(true);
		
		final EditText emailEdit = findView(R.id.account_verify_page_edittext);
		emailEdit.setText(UserSession.getEmail());
		emailEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ScreenUtil.setButtonEnabled(submitButton, Validator.isValidEmail(s.toString()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		submitButton = findView(R.id.account_verify_page_button);
		submitButton.setOnClickListener(v -> onSubmitClick(emailEdit, v));
		
		ScreenUtil.setButtonEnabled(submitButton, Validator.isValidEmail(emailEdit.getText().toString()));
	}

	private void onSubmitClick(final EditText emailEdit, View button) {
		if(!NetworkUtils.isNetworkAvailable(getActivity()))
			AlertBuilder.showNetworkError(getActivity());
		else
		{
			String email = emailEdit.getText().toString();
			// && binds tighter than ||. The email is rejected if it fails Validator.isValidEmail, or if
			// AccountUtil.isRegistered() holds and it equals UserSession.getEmail().
			if(!Validator.isValidEmail(email) || AccountUtil.isRegistered() && email.equals(UserSession.getEmail()))
				AlertBuilder.with(getActivity()).setMessage(R.string.incorrect_email).withOkButton().show();
			else {
				LoadingDialog.show(getContext());
				// A false result always shows email_been_verified, whatever the cause, and the
				// page stays open.
				AccountRest.registerEmail(emailEdit.getText().toString()).enqueue(new ApiCallback() {

					@Override
					public void onResult(boolean succ) {
						LoadingDialog.dismiss();
						if(succ)
							runWhenAdded(() -> activateEmail(emailEdit));
						else
							AlertBuilder.with(getActivity()).setMessage(R.string.email_been_verified).withOkButton().show();
					}

					// Reads the field when the response arrives, not when the user clicked. The
					// empty third argument differs from AccountVerifyAllPage, which passes a hash.
					private void activateEmail(final EditText emailEdit) {
						AccountActivateEmailPage.open(AccountVerifyPage.this, emailEdit.getText().toString(), "");
					}
				});
			}
		}
	}
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		super.onFragmentResult(requestCode, resultCode, data);
		// Only request code 1001 with RESULT_OK closes this page. It then passes RESULT_OK on to
		// its own opener.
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
		// Always finishes with RESULT_OK and consumes the press.
		finishFragment(Activity.RESULT_OK);
		return true;
	}
	
    public static void open(LayerFragment frag) {
		// UserUtils.isAnonymous() chooses the page (an anonymous account sets an email and a password
		// together). Both pages check request code 1001 in onFragmentResult,
		// so the value must stay in step with them.
		frag.startFragmentForResult(UserUtils.isAnonymous() ? new AccountVerifyAllPage() : new AccountVerifyPage(), 1001, null);
    }
}
