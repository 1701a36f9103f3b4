/*
 * Converts between JSON arrays and Java lists through caller-supplied mapping functions, and loads
 * JSON objects from files. readJsonFile reads text with Guava and turns I/O errors into
 * JSONException. loadJsonFile instead goes through readFileText, which maps the file into memory
 * and returns null on I/O failure. Both decode with the platform default charset.
 */
package com.talrato.moment.json;

import com.talrato.moment.base.Logger;
import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static boolean toBoolean(String flag) {
        // Only the exact string "1" is true; null, "true" or " 1" give false.
        return "1".equals(flag);
    }

    public static <S, T> List<T> mapJsonArray(JSONArray jsa, Function<S, T> mapper) {
        List<T> list = Lists.newArrayList();

        // A null array yields an empty list rather than null.
        if (jsa != null) {
            try {
                final int size = jsa.length();
                for (int i = 0; i < size; i++) {
                    // The cast to S is unchecked, so an element of the wrong type surfaces as a
                    // ClassCastException in the mapper, which this method does not catch.
                    S s = (S) jsa.get(i);
                    T t = mapper.apply(s);
                    list.add(t);
                }
            } catch (JSONException e) {
                // A JSONException ends the loop, so the caller gets the elements mapped before it.
                e.printStackTrace();
            }
        }

        return list;
    }

    public static List<String> toStringList(JSONArray jsa) {
        return mapJsonArray(jsa, o -> (String) o);
    }

    public static List<Integer> toIntegerList(JSONArray jsa) {
        return mapJsonArray(jsa, o -> (Integer) o);
    }

    public static <S, T> JSONArray toJsonArray(Collection<S> col, Function<S, T> mapper) {
        JSONArray jsa = new JSONArray();
        for (S item : col) {
            jsa.put(mapper.apply(item));
        }
        return jsa;
    }

    // A file that can't be read fails like one that doesn't parse.
    public static JSONObject readJsonFile(File file) throws JSONException {
        String content;
        try {
            content = Files.toString(file, Charset.defaultCharset());
        } catch (IOException e) {
            throw new JSONException(e.toString());
        }
        return new JSONObject(content);
    }

    public static JSONObject loadJsonFile(File file) throws JSONException {
        String text = readFileText(file);
        if (text == null) {
            // Only an I/O failure reaches here; a missing file has already thrown
            // IllegalArgumentException.
            throw new JSONException("Could not read file: " + file.getPath());
        }
        return new JSONObject(text);
    }

    // Reads the whole file through a memory-mapped buffer; returns null on I/O failure.
    public static String readFileText(File file) {
        if (!file.exists()) {
            throw new IllegalArgumentException("File not found: " + file.getPath());
        }
        try {
            try (FileInputStream is = new FileInputStream(file)) {
                FileChannel fc = is.getChannel();
                // Maps the entire file from offset 0 to its current size.
                MappedByteBuffer b = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                return Charset.defaultCharset().decode(b).toString();
            }
        } catch (IOException e) {
            // Logs the error, then the method falls through to return null.
            Logger.logException(e);
        }
        return null;
    }
}
