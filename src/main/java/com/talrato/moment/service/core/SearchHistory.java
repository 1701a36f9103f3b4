package com.talrato.moment.service.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrato.moment.rest.enums.TagCategory;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the older discover search looked for, by category (the tags, or the users as JSON): the
 * latest first, each once, kept in the app's preferences.
 */
public class SearchHistory {
  private final SharedPreferences prefs;

  SearchHistory(Context context) {
    prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
  }

  public List<String> load(TagCategory category) {
    List<String> list = new ArrayList<>();
    try {
      JSONArray array = new JSONArray(prefs.getString(category.getAlias(), "[]"));
      for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return list;
  }

  public void add(TagCategory category, String entry) {
    List<String> list = load(category);
    list.remove(entry);
    list.add(0, entry);
    prefs.edit().putString(category.getAlias(), new JSONArray(list).toString()).apply();
  }

  public void clear() {
    prefs.edit().clear().apply();
  }
}
