package com.talrato.moment.util.text;

import java.util.regex.Pattern;

/**
 * Hashtags, mentions and links in user text. A hashtag or mention starts the text or follows
 * white space, and takes the ASCII or the full-width sign. Group 1 is the whole tag.
 */
public class Patterns {
    public static final Pattern hashtag = Pattern.compile("(?<!\\S)([#＃]\\S+)");

    public static final Pattern mention = Pattern.compile("(?<!\\S)([@＠][\\p{L}\\p{N}_.]+)");

    public static final Pattern hyperlink = Pattern.compile("(?i)(https?://\\S+)");
}
