package com.talrato.moment.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language and region the app tells the server and picks its hosts by.
 */
public class ViewIds {
    /**
     * The device's language code, e.g. "en" or "ar".
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String currentLanguage() {
        return getLanguage();
    }

    /**
     * Upper-case ISO country of the SIM, else of the network, else of the device's locale.
     */
    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            if (TextUtils.isEmpty(country)) country = tm.getNetworkCountryIso();
        }
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return country.toUpperCase(Locale.US);
    }

    /**
     * The key of the settings entry (the GTM host) for this device: its country.
     */
    public static String get(Context context) {
        return getCountry(context);
    }
}
