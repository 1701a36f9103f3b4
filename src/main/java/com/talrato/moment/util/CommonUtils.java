/*
 * Static helpers that share no state. One sorts a map's entries into a new insertion-ordered map,
 * and one finds the first list element a predicate accepts. Others check email and user-id strings
 * against regular expressions, render an Intent and its extras Bundle as readable text, and
 * compare dotted numeric version strings. intentToString delegates the extras part to
 * bundleToString.
 */
package com.talrato.moment.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class CommonUtils {
  static final String TAG = "af";

  /**
   * Entries are re-inserted in comparator order; the returned map keeps that order only if the map
   * from Maps.newLinkedHashMap() keeps insertion order. The input map is not changed.
   */
  public static <K, V> Map<K, V> sortMap(Map<K, V> input, Comparator<Map.Entry<K, V>> comparator) {
    Set<Map.Entry<K, V>> es = input.entrySet();
    List<Map.Entry<K, V>> list = new ArrayList<>(es);
    Collections.sort(list, comparator);
    Map<K, V> result = com.google.common.collect.Maps.newLinkedHashMap();
    for (Map.Entry<K, V> entry : list) {
      result.put(entry.getKey(), entry.getValue());
    }
    return result;
  }

  /**
   * Scans from index 0 and returns the first index the predicate accepts, or -1 when none does,
   * which includes an empty list; size is read once, so the list must not change length during the
   * scan.
   */
  public static <T> int indexOfMatch(List<T> list, Predicate<T> predicate) {
    for (int i = 0, size = list.size(); i < size; i++) {
      if (predicate.apply(list.get(i))) return i;
    }
    return -1;
  }

  /**
   * Both patterns must match the whole input. The first needs a non-space first character, at
   * least one more character before an @, at least three after it, and a last character that is
   * none of the listed punctuation marks.
   */
  public static boolean isValidEmail(CharSequence target) {
    return  Pattern.compile("[^ ](.+)@(.{3,})[^!#$%&*+=?^_`{|}~.-]$").matcher(target).matches() &&
            Patterns.EMAIL_ADDRESS.matcher(target).matches();
  }

  public static boolean isValidUserId(CharSequence target) {
    // matches() covers the whole input, so it must be 1 to 24 characters, each a lowercase letter,
    // digit, underscore or dot; uppercase letters or an empty string fail.
    return  Pattern.compile("[_a-z0-9.]{1,24}$").matcher(target).matches();
  }

  public static String simpleClassName(Object obj) {
    return obj != null ? obj.getClass().getSimpleName() : "null";
  }

  public static String intentToString(Intent intent) {
    if (intent == null) return "";
    return "{ act=" + intent.getAction() + ", extras=" + bundleToString(intent.getExtras()) + " }";
  }

  public static String bundleToString(Bundle bundle) {
    // A null bundle prints as <null>, while intentToString returns an empty string for a null
    // intent.
    if (bundle == null) return "<null>";
    StringBuilder sb = new StringBuilder("{ ");

    // Each entry goes on its own line as key:value; strings are quoted, the listed boxed types
    // print bare, and any other type is followed by its simple class name in parentheses.
    for (String key : bundle.keySet()) {
      Object value = bundle.get(key);

      sb.append("\n").append(key).append(":");
      if (value == null) {
        sb.append("<null>");
      } else if (value instanceof String) {
        sb.append("\"").append(value).append("\"");
      } else if (value instanceof Boolean || value instanceof Integer || value instanceof Float || value instanceof Double) {
        sb.append(value);
      } else {
        sb.append(value).append(" (").append(value.getClass().getSimpleName()).append(")");
      }
    }
    return sb.append(" }").toString();
  }

  /**
   * Compares segment by segment as integers, with a missing segment counting as 0. So "1.2" vs
   * "1.2.0" reaches 0 vs 0 with no tokens left and returns 0, and "1.10" vs "1.9" returns 1 since
   * 10 > 9. A non-numeric segment makes Integer.parseInt throw NumberFormatException.
   */
  public static int compareVersions(String version1, String version2) {
    StringTokenizer ver1 = new StringTokenizer(version1, ".");
    StringTokenizer ver2 = new StringTokenizer(version2, ".");
    while(true) {
      int num1 = ver1.hasMoreTokens() ? Integer.parseInt(ver1.nextToken()) : 0;
      int num2 = ver2.hasMoreTokens() ? Integer.parseInt(ver2.nextToken()) : 0;
      if (num1 > num2) return 1;
      else if (num1 < num2) return -1;
      else if (!ver1.hasMoreTokens() && !ver2.hasMoreTokens()) return 0;
    }
  }
}
