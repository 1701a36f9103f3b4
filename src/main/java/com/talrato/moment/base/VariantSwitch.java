/*
 * Holds the chosen A/B variant in static state. applyVariant reads the saved choice from MiscPrefs
 * and maps "DEFAULT" to the cached default, and the two checks compare the result ignoring case.
 * Until applyVariant runs, the variant is "B".
 */
package com.talrato.moment.base;

import android.content.Context;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.prefs.MiscPrefs;

public class VariantSwitch {
  private static String defaultVariant = "B";
  private static String variant = "B";

  public static void applyVariant(boolean cacheDefault, String defaultVariant) {
    Context context = ApplicationLoader.appContext;
    // With cacheDefault false, the argument is ignored and the previously cached default,
    // initially "B", is used.
    if (cacheDefault) {
      VariantSwitch.defaultVariant = defaultVariant;
    }

    String saved = MiscPrefs.getInstance(context).getABTesting();
    // For example, saved "default" with a cached "A" gives variant "A"; a saved "a" is kept as "a"
    // and still counts as variant A.
    if ("DEFAULT".equalsIgnoreCase(saved)) {
      variant = VariantSwitch.defaultVariant;
    }
    else {
      variant = saved;
    }
  }

  public static boolean isVariantA() {
    return variant.equalsIgnoreCase("A");
  }

  public static boolean isVariantB() {
    return variant.equalsIgnoreCase("B");
  }
}
