/*
 * Models a promotion event whose texts arrive as templates with "%@" placeholders. parseJson reads
 * the id and turns the first two "body" entries and the "button" object into finished strings
 * through TextFormatter. It also maps the numeric "state" onto PromotionState by position. The
 * Parcel constructor and writeToParcel carry the result.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.rest.enums.PromotionState;
import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionEvent implements Parcelable, JsonUtils.JsonModel {

  static class TextFormatter implements JsonUtils.JsonModel {

    private String text = "";

    @Override
    public Object fromJson(JSONObject json) {
      return format(json);
    }

    // Replaces the "%@" placeholders in "text" with the values of "args"
    public TextFormatter format(JSONObject json) {
      String text = json.optString("text");
      // String.split drops trailing empty pieces, so text ending in "%@" loses its last gap, which
      // the endsWith branch fills. Example: "Get %@ coins" with args ["5"] splits into "Get " and
      // " coins" and yields "Get 5 coins". "Win %@" with ["10"] splits into "Win " alone, and the
      // branch appends "10".
      String[] splits = text.split("%@");
      JSONArray args = json.optJSONArray("args");
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < splits.length; i++) {
        sb.append(splits[i]);
        if (i < splits.length - 1)
          sb.append(args.optString(i));
      }
      // If ends with %@
      if (text.endsWith("%@"))
        sb.append(args.optString(args.length() - 1));
      this.text = sb.toString();
      return this;
    }

    @Override
    public String toString() {
      return text;
    }
  }

  public String id;
  public PromotionState state;
  public String description;
  public String reward;
  public String button;

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  public PromotionEvent() {
  }

  /**
   * Field order must match writeToParcel: id, description, reward, button, state.
   */
  PromotionEvent(Parcel in) {
    id = in.readString();
    description = in.readString();
    reward = in.readString();
    button = in.readString();
    state = (PromotionState) in.readSerializable();
  }

  public PromotionEvent parseJson(JSONObject json) {
    id = json.optString("id");
    JSONArray ar = json.optJSONArray("body");
    // Description and reward both need at least two body entries. With fewer, both keep their
    // previous values, which are null on a new event.
    if (ar != null && ar.length() > 1) {
      description = new TextFormatter().format(ar.optJSONObject(0)).toString();
      reward = new TextFormatter().format(ar.optJSONObject(1)).toString();
    }
    JSONObject buttonJson = json.optJSONObject("button");
    if (buttonJson != null)
      button = new TextFormatter().format(buttonJson).toString();
    int stateIndex = json.optInt("state");
    PromotionState[] states = PromotionState.values();
    // A missing "state" reads as 0 and maps to the first PromotionState, while an index outside
    // the constants gives null.
    state = stateIndex >= 0 && stateIndex < states.length ? states[stateIndex] : null;
    return this;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(description);
    dest.writeString(reward);
    dest.writeString(button);
    dest.writeSerializable(state);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("state", state)
        .add("description", description)
        .add("reward", reward).toString();
  }

  public static final Parcelable.Creator<PromotionEvent> CREATOR = new Parcelable.Creator<PromotionEvent>() {
    public PromotionEvent createFromParcel(Parcel in) {
      return new PromotionEvent(in);
    }

    public PromotionEvent[] newArray(int size) {
      return new PromotionEvent[size];
    }
  };
}
