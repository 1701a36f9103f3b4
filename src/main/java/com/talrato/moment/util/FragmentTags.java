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
}
