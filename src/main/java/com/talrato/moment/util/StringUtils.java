package com.talrato.moment.util;

import android.content.Context;
import android.content.res.Resources;

import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;

/**
 * String helpers of the older pages: counts, plurals, highlighted names and hashes.
 */
public class StringUtils {

  public static String formatCount(long count) {
    return TextDecorator.formatCount(count);
  }

  public static String formatViews(long views) {
    return TextDecorator.formatCount(views);
  }

  public static String formatNumber(long value) {
    return TextDecorator.formatLong(value);
  }

  /**
   * The plural string of the resource name for the quantity (a plurals resource; a plain string
   * resource of that name when there is no plural).
   */
  public static String getQuantityString(Context context, String name, int quantity, Object... args) {
    Resources res = context.getResources();
    int id = res.getIdentifier(name, "plurals", context.getPackageName());
    return id != 0 ? res.getQuantityString(id, quantity, args) : TextDecorator.getFormattedString(context, name, args);
  }

  public static String formatPlural(Context context, String name, int quantity, Object... args) {
    return getQuantityString(context, name, quantity, args);
  }

  /** The text with the first occurrence of the part in the style (a Typeface style, e.g. bold). */
  public static CharSequence highlight(String text, int style, String part) {
    return TextDecorator.applyStyleIndex(text, style, Collections.singletonList(part));
  }

  /** The text with each of the arguments, in turn, in the style. */
  public static CharSequence highlightAll(String text, int style, Object... args) {
    return TextDecorator.applyStyleIndex(text, style, Arrays.asList(args));
  }

  /** The hash that the account calls send for a password (as the newer pages hash it). */
  public static String hash(String text) {
    return HashUtils.hashTwice(text);
  }

  public static String md5(String text) {
    return HashUtils.hash(text);
  }

  /** A name safe for a file: the text's MD5 in hex. */
  public static String toFileName(String text) {
    return md5(text);
  }

  /** The text in Unicode's composed form; null gives "". */
  public static String normalize(String text) {
    return text == null ? "" : Normalizer.normalize(text, Normalizer.Form.NFC);
  }
}
