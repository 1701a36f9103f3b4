/*
 * Shows a layer page where the user picks a country code, types a phone number and sends both for
 * verification. setContentView2 inflates the layout and wires every listener. The text watcher
 * keeps spaces out of the number field, and focus loss, the back key and the edit listener all
 * hide the keyboard. onOkClick checks the network, writes the code and number into the current
 * user's profile and calls verifyPhone. Cancel, a tap on the window and the verify callback all
 * leave through onBackPressed, which passes popPage to runWhenAdded.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.enums.ProfileKey;
import com.talrato.moment.rest.model.User;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.util.CountryUtils;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedButton;
import com.talrato.moment.widget.AdaptedEditText;
import com.talrato.moment.widget.AdaptedTextView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;

import java.util.Locale;

public class PhoneNumberPage extends LayerFragment {

    @BindView(R.id.dialog_window)
    View mWindow;

    @BindView(R.id.dialog_textview_country_code)
    AdaptedTextView mCountryCodeTextView;

    @BindView(R.id.dialog_edittext_phone_number)
    AdaptedEditText mPhoneNumberEditText;

    @BindView(R.id.dialog_button_cancel)
    AdaptedButton mCancelButton;

    @BindView(R.id.dialog_button_ok)
    AdaptedButton mOkButton;

    @Override
    protected void setContentView2(ViewGroup root, Bundle savedInstanceState) {
        inflateView(R.layout.phone_number_dialog, root, false);
        setToolbarEnabled(false);
        setShowToolbar(false );

        mWindow.setOnClickListener(this::onWindowClick);

        mCountryCodeTextView.setOnClickListener(this::onCountryCodeClick);
        // The starting country code comes from the country of the device's default locale. Tapping
        // the code opens CountryCodeDialog, which receives both the code view and the number
        // field.
        mCountryCodeTextView.setText(CountryUtils.getCountryCode(getContext(), Locale.getDefault().getCountry()));

        mPhoneNumberEditText.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) ScreenUtil.hideKeyboard(view);
        });
        mPhoneNumberEditText.setOnEditListener(new AdaptedEditText.OnEditListener() {
            @Override
            public void onEditDone(EditText editText) {
                ScreenUtil.hideKeyboard(editText);
            }
            @Override
            public void onEditCancel(EditText editText) {
                ScreenUtil.hideKeyboard(editText);
            }
        });
        mPhoneNumberEditText.setOnKeyListener(this::onPhoneKeyDown);
        mPhoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void afterTextChanged(Editable s) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // strip all spaces from the typed number
                SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(s);
                int mSpaceCounter = 0;
                for (int k = 0; k < s.length(); k++)
                    if (s.charAt(k) == ' ') mSpannableStringBuilder.delete(k - mSpaceCounter, k + 1 - mSpaceCounter++);
                // setText calls this callback again, and this equality check is what ends the
                // loop, because the second pass finds no spaces. setSelection then puts the cursor
                // after the last character.
                if (!s.toString().equals(mSpannableStringBuilder.toString())) {
                    mPhoneNumberEditText.setText(mSpannableStringBuilder);
                    mPhoneNumberEditText.setSelection(mSpannableStringBuilder.length());
                }
            }
        });

        mCancelButton.setOnClickListener(this::onCancelClick);
        mOkButton.setOnClickListener(this::onOkClick);
    }

    private void onWindowClick(View view) { onBackPressed(); }

    private void onCountryCodeClick(View view) { CountryCodeDialog.show(view.getContext(), mCountryCodeTextView, mPhoneNumberEditText); }

    private boolean onPhoneKeyDown(View view, int keyCode, KeyEvent event) {
        // Only the down event of a back press is handled here. Clearing focus fires the focus
        // listener, which hides the keyboard, and returning true consumes that key event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            mPhoneNumberEditText.clearFocus();
            return true;
        }
        return false;
    }

    private void onCancelClick(View view) { onBackPressed(); }

    private void onOkClick(View view) {
        ScreenUtil.hideKeyboard(view);

        // Without a network, only the alert is shown and nothing is written or sent.
        if (!NetworkUtils.isNetworkAvailable(view.getContext()))
            AlertBuilder.show(view.getContext());
        else {
            String countryCode = mCountryCodeTextView.getText().toString();
            String phoneNumber = mPhoneNumberEditText.getText().toString();

            // An empty number closes the page without any request.
            if (phoneNumber.isEmpty()) onBackPressed();
            else {
                // Only one leading zero is dropped: "0912" becomes "912" and "00912" becomes
                // "0912". Updating the field runs the space-stripping watcher once more.
                if (phoneNumber.startsWith("0"))
                    mPhoneNumberEditText.setText(phoneNumber = phoneNumber.substring(1));

                LoadingDialog.show(view.getContext());

                // The code and number are written into the current user's profile before the
                // request, so they stay there whatever verifyPhone reports.
                User user = UserSession.getCurrentUser();
                user.profile.put(ProfileKey.COUNTRY_CODE, countryCode);
                user.profile.put(ProfileKey.PHONE, phoneNumber);

                // onVerifyResult is the callback. It dismisses the loading dialog shown above and
                // closes the page, whatever the value of isForce.
                ServiceLocator.from(getActivity()).userApi.verifyPhone(user, this::onVerifyResult);
            }
        }
    }

    private void onVerifyResult(Boolean isForce) {
        LoadingDialog.dismiss();
        onBackPressed();
    }

    final void popPage() { FragmentHelper.popBackStack(getActivity()); }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled. The pop itself is passed to runWhenAdded
        // rather than run here directly.
        runWhenAdded(this::popPage);
        return true;
    }
}
