/*
 * Phone sign-up form with a phone number field, a country code view and a name field.
 * onCreateContent snapshots the current profile, prefills the name from it, and fills the country
 * code from the device locale's region. It hands the same start button to both text watchers and
 * disables it after wiring. onViewCreated then moves focus to the phone field, so it relies on
 * onCreateContent having already assigned phoneField.
 */
package com.talrato.moment.ui.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.model.Contact;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.UserManager;
import com.talrato.moment.widget.TalratoTitleBar;

import java.util.Locale;

public class AccountSignupPhonePage extends TalratoFragment {

    public static final String TAG = AccountSignupPhonePage.class.getSimpleName();

    EditText phoneField;
    TextView countryCodeView;
    EditText nameField;
    /**
     * Snapshot taken once in onCreateContent; later profile changes are not reread here.
     */
    Contact profile;

    // -- Android Lifecycle --------------

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle state) {
        inflateContent(R.layout.account_signup_phone_page, parent);
        setHideKeyboardOnPause();

        profile = UserManager.getProfile();

        TalratoTitleBar titlebar = (TalratoTitleBar) findView(R.id.account_signup_phone_page_titlebar);
        titlebar.setPreviousButtonClickListener(new SignupPhoneTitleBarListener(this));

        // Start button

        final Button button = (Button) findView(R.id.account_signup_phone_page_button_start);
        // startClickListener is a field initializer, so it is already set when the fragment is
        // constructed and is non-null by this point.
        button.setOnClickListener(startClickListener);

        phoneField = (EditText) findView(R.id.account_signup_phone_page_edittext_phone);
        phoneField.setOnFocusChangeListener(new PhoneFocusListener(this));
        // The phone and name watchers get the same button instance, so edits in either field can
        // affect its state.
        phoneField.addTextChangedListener(new PhoneWatcher(this, button));

        // Country Code

        countryCodeView = (TextView) findView(R.id.account_signup_phone_page_textview_country_code);
        // Locale.getCountry() returns a region code or an empty string, and the database maps that
        // to the text shown here.
        countryCodeView.setText(Talrato.app.database.getCountryCode(Locale.getDefault().getCountry()));
        countryCodeView.setOnClickListener(new CountryCodeClickListener(this));

        // Name

        nameField = (EditText) findView(R.id.account_signup_phone_page_edittext_name);
        nameField.setText(profile.name);
        nameField.setOnFocusChangeListener(new NameFocusListener(this));
        nameField.addTextChangedListener(new NameWatcher(this, button));

        // Disabled only after all listeners are attached, so the form opens with the start button
        // off.
        ScreenUtil.setEnabled(button, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateContent, so phoneField is assigned and the form opens with the cursor
        // in the phone field.
        phoneField.requestFocus();
    }

    @Override
    public final boolean consumesBackPress() {
        FragmentHelper.popBackStack(getActivity());
        return true;
    }

    // -- Internal Implementations --------------

    private View.OnClickListener startClickListener = new StartClickListener(this);
}
