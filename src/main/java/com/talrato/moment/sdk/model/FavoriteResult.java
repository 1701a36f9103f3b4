/*
 * Holds a favorite count and flag for one id, filled from a JSON array [id, count, flag] where any
 * nonzero flag means favorited.
 */
package com.talrato.moment.sdk.model;

import org.json.JSONArray;
import org.parceler.Parcel;

@Parcel
public class FavoriteResult {

  public String id = "";
  public int count;
  public boolean isFavorite;

  public FavoriteResult() {}

  public FavoriteResult(int count, boolean isFavorite) {
    this.count = count;
    this.isFavorite = isFavorite;
  }

  /**
   * A null array leaves the fields as they are. this is returned either way for chaining.
   */
  public FavoriteResult fromJSONArray(JSONArray array) {
    if (array != null) {
      id  = array.optString(0);
      count = array.optInt(1);
      isFavorite = array.optInt(2) != 0;
    }
    return this;
  }
}
