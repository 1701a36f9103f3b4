/*
 * Formats counts and decimals for display and styles parts of strings. applySpans finds each
 * item's text in order and attaches spans to it; the decorate and wrap helpers first pull the
 * brace-marked words out of a template. Each of those methods repeats the same brace-scanning
 * loop, so a change to the marker rules must be made in all of them.
 */
package com.talrato.moment.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;

import com.talrato.moment.base.Logger;
import com.google.common.base.Function;
import com.google.common.base.Supplier;
import com.google.common.collect.Lists;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TextDecorator {
  public static final char[] SUFFIXES = {};
  public static final String[] UNITS = {"", ""};

  /**
   * Below 1000 the plain digits are returned. Otherwise exp counts the whole powers of 1000: 1500
   * gives exp 1, and the value 1.5 and SUFFIXES[0] are passed as format arguments.
   */
  public static String formatCount(long count) {
    if (count < 1000) return String.valueOf(count);
    int exp = (int) (Math.log(count) / Math.log(1000));
    return String.format(Locale.getDefault(), "", count / Math.pow(1000, exp), SUFFIXES[exp - 1]);
  }

  /** values of 100 and above are divided by 1000 and take the second unit */
  public static String formatDecimal(double value) {
    String fmt;
    String unit = UNITS[0];
    // Values under 1, including zero and negatives, show as the literal 1.
    if (value < 1) {
      fmt = "1";
    } else if (value < 100) {
      // At most one decimal, so 12.34 gives 12.3 and 5.0 gives 5; separators follow the default
      // locale.
      fmt = new DecimalFormat("#.#").format(value);
    } else {
      unit = UNITS[1];
      // 1500 becomes 1.5; grouping starts at a million, so 2500000 gives 2,500.
      fmt = new DecimalFormat("#,##0.#").format(value / 1000.0D);
    }
    return String.format(Locale.getDefault(), "", fmt, unit);
  }

  public static String formatLong(long value) {
    return String.format(Locale.getDefault(), "", value);
  }

  public static <T> CharSequence applyStyleIndex(String fullText, int style, List<T> items) {
    // A new StyleSpan is built for each item, because a span object set twice on a Spannable is
    // moved rather than copied.
    return applySpans(fullText, anObject -> styleSpans(style, anObject), items);
  }

  private static List styleSpans(int style, Object anObject) {
    return Collections.singletonList(new StyleSpan(style));
  }

  /**
   * The supplier is called once per item and should return a fresh style each time, for the same
   * reason as in applyStyleIndex.
   */
  public static <T> CharSequence applyStyleSupplier(String fullText, Supplier<CharacterStyle> supplier, List<T> items) {
    return applySpans(fullText, anObject -> supplyStyles(supplier, anObject), items);
  }

  private static List supplyStyles(Supplier supplier, Object anObject) {
    return Collections.singletonList(supplier.get());
  }

  /**
   * Each item's String.valueOf text is searched from where the previous match ended, so repeated
   * words map to successive occurrences: in "a b a", the items a and a get [0,1) and [4,5). Items
   * that are not found, or for which the function returns null, get no span.
   */
  public static <T> CharSequence applySpans(String fullText, Function<Object, List<CharacterStyle>> supplier, List<T> items) {
    SpannableString spannable = new SpannableString(fullText);
    int fromIndex = 0;
    for (T item : items) {
      String text = String.valueOf(item);
      int startIndex = fullText.indexOf(text, fromIndex);
      int toIndex = startIndex + text.length();
      fromIndex = toIndex;
      if (startIndex < 0) continue;
      List<CharacterStyle> spans = supplier.apply(item);
      if (null == spans) continue;
      for (CharacterStyle span : spans) {
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match unstyled.
        spannable.setSpan(span, startIndex, toIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
    }
    return spannable;
  }

  /**
   * Resolves a string resource by name at run time; a missing name or bad format arguments are
   * logged and give an empty string instead of an exception.
   */
  public static String getFormattedString(Context context, String resName, Object... args) {
    try {
      Resources resources = context.getResources();
      int id = resources.getIdentifier(resName, "string", context.getPackageName());
      // getIdentifier returns 0 for an unknown name; the exception thrown here sends that case
      // down the same logging path.
      if (id == 0) {
        throw new IllegalArgumentException("Can't find resource identifier for " + resName);
      }
      return context.getString(id, args);
    } catch (Exception e) {
      Logger.error(TextDecorator.class.getSimpleName(), "Failed to getString(" + resName + ") with " + Arrays.toString(args));
      e.printStackTrace();
    }
    return "";
  }

  public static CharSequence decorateResource(Context context, int resId, CharacterStyle... styles) {
    return decorate(context, context.getString(resId), styles);
  }

  /**
   * Collects each {word} in order, removes every brace, then styles the words where they fall in
   * the stripped text. For example, "Hi {Ann}, see {Bob}" becomes "Hi Ann, see Bob" with Ann and
   * Bob styled. Without braces, the plain text is returned with no spans.
   */
  public static CharSequence decorate(Context context, String template, CharacterStyle... styles) {
    List<String> words = Lists.newArrayList();
    String body = template;
    while (true) {
      int start = body.indexOf("{");
      if (start == -1) break;
      body = body.substring(++start);
      int end = body.indexOf("}");
      // An unclosed { yields no word, and the scan goes on looking for the next {.
      if (end < 0) continue;
      String word = body.substring(0, end);
      words.add(word);
      // Steps past the }, so the next search starts after this word.
      body = body.substring(++end);  // find out next match
    }
    // remove all { }
    String text = template.replaceAll("[{}]", "");
    return words.isEmpty() ? text : applySpans(text, anObject -> asStyleList(styles, anObject), words);
  }

  private static List asStyleList(CharacterStyle[] styles, Object anObject) {
    return Arrays.asList(styles);
  }

  /**
   * Reads the template from a string resource and, like wrapTemplate, wraps only its first braced
   * word.
   */
  public static String wrapResource(Context context, int resourceId, String prefix, String postfix) {
    String template = context.getString(resourceId);
    List<String> words = Lists.newArrayList();
    String body = template;
    while (true) {
      int start = body.indexOf("{");
      if (start == -1) break;
      body = body.substring(++start);
      int end = body.indexOf("}");
      if (end < 0) continue;
      String word = body.substring(0, end);
      words.add(word);
      body = body.substring(++end);
    }
    if (words.size() == 0) {
      return template;
    }
    // String.replace changes every copy of the first {word}; other braced words keep their braces.
    return template.replace("{" + words.get(0) + "}", prefix + " " + words.get(0) + " " + postfix);
  }

  public static String wrapTemplate(String template, String prefix, String postfix) {
    List<String> words = Lists.newArrayList();
    String body = template;
    while (true) {
      int start = body.indexOf("{");
      if (start == -1) break;
      body = body.substring(++start);
      int end = body.indexOf("}");
      if (end < 0) continue;
      String word = body.substring(0, end);
      words.add(word);
      body = body.substring(++end);
    }
    if (words.size() == 0) {
      return template;
    }
    // For example, "Tap {here}" with prefix <b> and postfix </b> gives "Tap <b> here </b>".
    return template.replace("{" + words.get(0) + "}", prefix + " " + words.get(0) + " " + postfix);
  }

  public static String wrapTemplateStripped(String template, String prefix, String postfix) {
    List<String> words = Lists.newArrayList();
    String body = template;
    while (true) {
      int start = body.indexOf("{");
      if (start == -1) break;
      body = body.substring(++start);
      int end = body.indexOf("}");
      if (end < 0) continue;
      String word = body.substring(0, end);
      words.add(word);
      body = body.substring(++end);
    }
    if (words.size() == 0) {
      return template;
    }
    // Each distinct word is wrapped; a repeated word is fully replaced on its first pass, so later
    // passes change nothing.
    for (int i = 0; i < words.size(); i++) {
      template = template.replace("{" + words.get(i) + "}", prefix + " " + words.get(i) + " " + postfix);
    }
    // Newlines are removed only when at least one braced word was found; a template without braces
    // is returned unchanged above.
    return template.replaceAll("\n", "");
  }

  /**
   * prefix[i] and postfix[i] wrap the i-th braced word, so both arrays need at least as many
   * entries as there are braced words, or indexing throws.
   */
  public static String wrapTemplateArrays(String template, String[] prefix, String[] postfix) {
    List<String> words = Lists.newArrayList();
    String body = template;
    while (true) {
      int start = body.indexOf("{");
      if (start == -1) break;
      body = body.substring(++start);
      int end = body.indexOf("}");
      if (end < 0) continue;
      String word = body.substring(0, end);
      words.add(word);
      body = body.substring(++end);
    }
    if (words.size() == 0) {
      return template;
    }
    for (int i = 0; i < words.size(); i++) {
      // For a repeated word, the pair at its first position is used for every copy.
      template = template.replace("{" + words.get(i) + "}", prefix[i] + " " + words.get(i) + " " + postfix[i]);
    }
    return template.replaceAll("\n", "");
  }
}
