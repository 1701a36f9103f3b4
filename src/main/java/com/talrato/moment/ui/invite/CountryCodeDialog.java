/*
 * Shows a CountryCodePicker in a dialog and writes the picked calling code back to a caller's text
 * view. show() fills phoneCode and the callback before the dialog is shown, because onCreate reads
 * phoneCode to preselect the country and then wires the picker's change events to that callback.
 */
package com.talrato.moment.ui.invite;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;
import com.hbb20.CountryCodePicker;

public class CountryCodeDialog extends Dialog {

    private ValueConsumer<String> onCodeSelected;
    private String phoneCode;

    @BindView(R.id.ccp) CountryCodePicker picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.country_code_dialog);
        ButterKnife.bind(this);

        // Example: a code view showing "+44" gives phoneCode "44" and preselects that code's
        // country; text with other characters leaves phoneCode empty and the picker as it is.
        if (!TextUtils.isEmpty(phoneCode)) {
            picker.setCountryForPhoneCode(Integer.parseInt(phoneCode));
        }
        // Registered after the preselection, so only a later change reaches the callback, which
        // closes the dialog.
        picker.setOnCountryChangeListener(this::notifyDefaultCountry);
    }

    private void notifyDefaultCountry() {
        onCodeSelected.accept(picker.getSelectedCountryCode());
    }

    protected CountryCodeDialog() {
        super(null);
    }

    private CountryCodeDialog(Context context) {
        super(context);
    }

    /**
     * Picks the country of the calling code that the code view shows (the device's country when
     * it shows none): the picked code goes to the code view, and the phone number field takes the
     * focus.
     */
    public static CountryCodeDialog show(Context context, TextView codeView, EditText phoneView) {
        CountryCodeDialog dialog = new CountryCodeDialog(context);
        // Only the plus sign and surrounding spaces are removed before the digit check.
        String shown = codeView.getText().toString().replace("+", "").trim();
        dialog.phoneCode = TextUtils.isDigitsOnly(shown) ? shown : "";
        dialog.onCodeSelected = code -> {
            codeView.setText(code);
            phoneView.requestFocus();
            dialog.dismiss();
        };
        dialog.show();
        return dialog;
    }
}
