package com.talrato.moment.util;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers of the older models: the fromJson model type and the file readers.
 */
public class JsonUtils {

  /** A model that fills itself from a JSON object and returns itself. */
  public interface JsonModel {
    Object fromJson(JSONObject json);
  }

  /** The list and file readers of util.JsonFileIo, under the name the older models use. */
  public static class JsonFileIo extends com.talrato.moment.util.JsonFileIo {
  }

  public static JSONObject readObject(File file) throws IOException, JSONException {
    return JsonFileIo.readJson(file);
  }

  public static JSONArray readArray(File file) throws IOException, JSONException {
    return JsonFileIo.readJsonArray(file);
  }
}
