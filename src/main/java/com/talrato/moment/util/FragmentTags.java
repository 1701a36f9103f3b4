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

    /** A photo's rotation in degrees from its EXIF; 0 when it has none or can't be read. */
    public static int getRotation(File file) {
        try {
            return ExifUtils.readRotationDegrees(file);
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getRotation(String path) {
        return getRotation(new File(path));
    }

    /** The items in rows of the given count, the last row shorter. */
    public static <T> List<List<T>> rows(List<T> items, int columns) {
        List<List<T>> rows = new ArrayList<>();
        for (int i = 0; i < items.size(); i += columns) rows.add(new ArrayList<>(items.subList(i, Math.min(items.size(), i + columns))));
        return rows;
    }
}
