/*
 * Models a reply: its text, a translation, the time it was made and its author. parseJson reads
 * these from the server body. The Parcel constructor reads back what writeToParcel writes, in the
 * order comment, translation, createdAt, originator.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONObject;

public class Reply implements Parcelable, JsonUtils.JsonModel, Serializable {

  private static final long serialVersionUID = 1L;

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  public String comment = "";
  public String translation = "";
  public long createdAt;
  public User originator = new User();
  public boolean showTranslation;

  public Reply() {
  }

  private Reply(Parcel in) {
    comment = in.readString();
    translation = in.readString();
    createdAt = in.readLong();
    originator = in.readParcelable(User.class.getClassLoader());
  }

  @Override
  public boolean equals(Object o) {
    // Two replies are equal when the same author wrote them at the same createdAt, regardless of
    // their text.
    return super.equals(o) || (o instanceof Reply && ((Reply) o).originator.equals(originator) && ((Reply) o).createdAt == createdAt);
  }

  public Reply parseJson(JSONObject json) {
    // A null body leaves every field unchanged.
    if (json != null) {
      comment = json.optString("comment");
      // Without "t_comment" the translation falls back to the comment just read, so
      // {"comment":"hi"} sets both to "hi".
      translation = json.optString("t_comment", comment);
      createdAt = json.optLong("created_at");
      // The author is parsed into the existing User object rather than a new one.
      originator.parseJSON(json.optJSONObject("user"));
    }
    return this;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("comment", comment)
        .add("translation", translation)
        .add("create_at", createdAt)
        .add("originator", originator).toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(comment);
    dest.writeString(translation);
    dest.writeLong(createdAt);
    dest.writeParcelable(originator, flags);
  }

  public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator<Reply>() {
    public Reply createFromParcel(Parcel in) {
      return new Reply(in);
    }

    public Reply[] newArray(int size) {
      return new Reply[size];
    }
  };
}
