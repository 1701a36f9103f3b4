package com.talrato.moment.util;

import androidx.fragment.app.Fragment;

/**
 * The tag a fragment is added and found under: its class's simple name, as the pages' TAG
 * constants are.
 */
public class FragmentTags {
    public static String tagOf(Fragment fragment) {
        return fragment.getClass().getSimpleName();
    }

    /** An intent's action and extras, for the log. */
    public static String describe(android.content.Intent intent) {
        return intent == null ? "null" : intent.getAction() + " " + BundleFormatter.format(intent.getExtras());
    }

    public static String describeIntent(android.content.Intent intent) {
        return describe(intent);
    }

    /** A page's arguments, for the log. */
    public static String describe(android.os.Bundle args) {
        return BundleFormatter.format(args);
    }

    /** The older account pages' forms of Validator.isValidEmail and isValidPassword. */
    public static boolean a(String email) {
        return Validator.isValidEmail(email);
    }

    public static boolean b(String password) {
        return Validator.isValidPassword(password);
    }
}
