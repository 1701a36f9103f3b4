package com.talrato.moment.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Locale;

/**
 * Text forms of bundles and fragments for the older pages' logs, and the device's locale parts.
 */
public class BundleFormatter {

  public static String format(Bundle bundle) {
    return CommonUtils.bundleToString(bundle);
  }

  /** The fragment's class and tag, e.g. "HomePage#home". */
  public static String format(Fragment fragment) {
    if (fragment == null) return "<null>";
    return fragment.getClass().getSimpleName() + "#" + fragment.getTag();
  }

  /** The device's language code, e.g. "en". */
  public static String getLanguage() {
    return Locale.getDefault().getLanguage();
  }

  /** The device's country code, e.g. "US". */
  public static String getCountry() {
    return Locale.getDefault().getCountry();
  }
}
