/*
 * Stand-in for CountryCodePicker (com.hbb20:ccp, which no registry here serves): a view that shows
 * the selected country's calling code and name, and on a click lets the user pick another from a
 * list. The countries and their codes come from the served libphonenumber, their names from
 * java.util.Locale; the default country is the device locale's.
 */
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected();
    }

    private static final PhoneNumberUtil PHONE = PhoneNumberUtil.getInstance();

    private final String defaultRegion;
    private String selectedRegion;
    private OnCountryChangeListener listener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        String region = Locale.getDefault().getCountry();
        defaultRegion = PHONE.getCountryCodeForRegion(region) != 0 ? region : "US";
        select(defaultRegion);
        setOnClickListener(v -> showPicker());
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        this.listener = listener;
    }

    /** Selects the main country of the calling code; an unknown code leaves the selection as it is. */
    public void setCountryForPhoneCode(int phoneCode) {
        String region = PHONE.getRegionCodeForCountryCode(phoneCode);
        if (!PhoneNumberUtil.REGION_CODE_FOR_NON_GEO_ENTITY.equals(region) && !"ZZ".equals(region)) {
            select(region);
        }
    }

    public String getSelectedCountryCode() {
        return String.valueOf(PHONE.getCountryCodeForRegion(selectedRegion));
    }

    public String getDefaultCountryCode() {
        return String.valueOf(PHONE.getCountryCodeForRegion(defaultRegion));
    }

    private void select(String region) {
        selectedRegion = region;
        setText(label(region));
    }

    private static String label(String region) {
        return "+" + PHONE.getCountryCodeForRegion(region) + " " + new Locale("", region).getDisplayCountry();
    }

    private void showPicker() {
        List<String> regions = new ArrayList<>(PHONE.getSupportedRegions());
        Collections.sort(regions, (a, b) -> new Locale("", a).getDisplayCountry().compareTo(new Locale("", b).getDisplayCountry()));
        CharSequence[] labels = new CharSequence[regions.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = label(regions.get(i));
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> {
                    select(regions.get(which));
                    if (listener != null) listener.onCountrySelected();
                })
                .show();
    }
}
