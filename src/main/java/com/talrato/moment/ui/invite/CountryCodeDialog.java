package com.talrato.moment.ui.invite;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;
import com.hbb20.CountryCodePicker;

/**
 * phoneCode must hold digits only, because Integer.parseInt throws NumberFormatException
 * otherwise. An empty or null code leaves the picker on its own default country.
 */
public class CountryCodeDialog extends Dialog {

    private ValueConsumer<String> onCodeSelected;
    private String phoneCode;

    @BindView(R.id.ccp) CountryCodePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.country_code_dialog);
        ButterKnife.bind(this);

        if (!TextUtils.isEmpty(phoneCode)) {
            picker.setCountryForPhoneCode(Integer.parseInt(phoneCode));
        }
        picker.setOnCountryChangeListener(this::notifyDefaultCountry);
    }

    private void notifyDefaultCountry() {
        onCodeSelected.accept(picker.getDefaultCountryCode());
    }

    protected CountryCodeDialog() {
        super(null);
    }
}
