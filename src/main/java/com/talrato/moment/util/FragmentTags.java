package com.talrato.moment.util;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

    /** The older publish and profile pages' forms: rows of at most size items each. */
    public static <T> java.util.List<java.util.List<T>> partition(java.util.List<T> items, int size) {
        return com.google.common.collect.Lists.partition(items, size);
    }

    /** The hashtags and the mentioned user ids of a post's text (sdk Tags' parse), in the older model. */
    public static com.talrato.moment.rest.model.Tags extractHashtags(String text) {
        com.talrato.moment.rest.model.Tags tags = new com.talrato.moment.rest.model.Tags();
        tags.addAll(com.talrato.moment.sdk.model.Tags.parseHashtags(text));
        return tags;
    }

    public static com.talrato.moment.rest.model.Tags extractUsertags(String text) {
        com.talrato.moment.rest.model.Tags tags = new com.talrato.moment.rest.model.Tags();
        tags.addAll(com.talrato.moment.sdk.model.Tags.parseMentions(text));
        return tags;
    }

    /** The degrees a photo is turned by, as its EXIF orientation says (0 when it can't be read). */
    public static int getRotation(java.io.File file) {
        try {
            return ExifUtils.readRotationDegrees(file);
        } catch (java.io.IOException e) {
            return 0;
        }
    }

    /** A name with a reserved word in it is not allowed. */
    public static boolean isIllegalName(android.content.Context context, String name) {
        return UserUtils.containsReservedWord(context, name);
    }

    /** A user id takes lowercase letters, digits, "_" and "." only. */
    public static boolean isAllowedUidChar(String character) {
        return CommonUtils.isValidUserId(character);
    }

    /** The same for the photo at the path, whose EXIF can't be read throws. */
    public static int getRotation(String path) throws java.io.IOException {
        return ExifUtils.readRotationDegrees(new File(path));
    }

    /** The items in rows of the given count, the last row shorter. */
    public static <T> List<List<T>> rows(List<T> items, int columns) {
        List<List<T>> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i += columns) rows.add(new ArrayList<>(items.subList(i, Math.min(items.size(), i + columns))));
        return rows;
    }
}
