/*
 * Form for entering a phone number: a country dialing code label and a number field, plus cancel
 * and OK buttons. Each widget gets a listener built with this page, which is how those listeners
 * reach the two fields kept here.
 */
package com.talrato.moment.ui.invite;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.widget.AdaptedEditText;

import java.util.Locale;

public class EnterPhoneNumberPage extends TalratoFragment {
	TextView countryCodeView;
	AdaptedEditText phoneNumberEdit;

	@Override
	protected final void onCreateContent(ViewGroup container, Bundle savedInstanceState) {
		inflateContent(R.layout.enter_phone_number_page, container);
		
		this.countryCodeView = (TextView) findView(R.id.enter_phone_number_page_textview_country_code);
		this.countryCodeView.setOnClickListener(new PhoneCountryCodeClickListener(this));
		// The initial dialing code is looked up from the device locale's country code; for
		// example, an en_US locale passes "US" to the database lookup.
		this.countryCodeView.setText(Talrato.managers.database.getDialingCode(Locale.getDefault().getCountry()));
		
		this.phoneNumberEdit = (AdaptedEditText) findView(R.id.enter_phone_number_page_edittext_phone_number);
		this.phoneNumberEdit.setOnFocusChangeListener(new PhoneNumberFocusListener(this));
		this.phoneNumberEdit.setOnEditListener(new PhoneNumberEditListener(this));
		
		findView(R.id.enter_phone_number_page_button_cancel).setOnClickListener(new PhoneCancelClickListener(this));
		findView(R.id.enter_phone_number_page_button_ok).setOnClickListener(new PhoneOkClickListener(this));
	}
}
