package com.talrato.moment.util;

import com.talrato.moment.util.json.JsonModel;
import com.talrato.moment.util.json.JsonParsable;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the older rest models out of JSON arrays, and JSON out of files.
 */
public class JsonFileIo {

  /**
   * Each object of the array fills a new instance of the class (made through its no-argument
   * constructor) by that model's own parse. A null array gives an empty list.
   */
  public static <T> List<T> parseList(JSONArray array, Class<T> cls) throws Exception {
    List<T> list = new ArrayList<>();
    if (array == null) return list;
    Constructor<T> constructor = cls.getDeclaredConstructor();
    constructor.setAccessible(true);
    for (int i = 0; i < array.length(); i++) {
      list.add(parse(constructor.newInstance(), array.getJSONObject(i)));
    }
    return list;
  }

  static <T> T parse(T model, JSONObject json) {
    if (model instanceof JsonModel) ((JsonModel) model).parseJson(json);
    else if (model instanceof JsonParsable) ((JsonParsable) model).parseJSON(json);
    else if (model instanceof JsonUtils.JsonModel) ((JsonUtils.JsonModel) model).fromJson(json);
    return model;
  }

  /** The strings of the array; a null array gives an empty list. */
  public static List<String> parseStringList(JSONArray array) throws JSONException {
    List<String> list = new ArrayList<>();
    if (array != null) {
      for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
    }
    return list;
  }

  public static String readText(File file) throws IOException {
    return Files.asCharSource(file, StandardCharsets.UTF_8).read();
  }

  public static JSONObject readJson(File file) throws IOException, JSONException {
    return new JSONObject(readText(file));
  }

  public static JSONArray readJsonArray(File file) throws IOException, JSONException {
    return new JSONArray(readText(file));
  }
}
