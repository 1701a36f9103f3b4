/*
 * Models where a post comes from: the post id, its author, an attachment and a time. parseJson
 * reads the id and author from a nested "source" object but reads the attachment from the top
 * level of the same body. The Parcel constructor reads back what writeToParcel writes, in the
 * order id, user, attachment, createdAt.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.io.Serializable;

import org.json.JSONObject;

public class Source implements Parcelable, JsonUtils.JsonModel, Serializable, Cloneable {

  private static final long serialVersionUID = 1L;

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }
  
  @Override
  public Object clone() {
    return copy();
  }

  public String id = "";
  public User user = new User();
  public Attachment attachment = new Attachment();
  public long createdAt;

  public Source() {
  }

  /**
   * Object.clone copies field values only, so the copy shares its User and Attachment with the
   * original.
   */
  public Source copy() {
    Source copy = null;
    try {
      copy = (Source) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return copy;
  }

  Source(Parcel in) {
    id = in.readString();
    user = (User) in.readParcelable(User.class.getClassLoader());
    attachment = in.readParcelable(Attachment.class.getClassLoader());
    createdAt = in.readLong();
  }
  
  @Override
  public boolean equals(Object o) {
    // Sources are equal when their post ids match.
    return super.equals(o) || (o instanceof Source && ((Source) o).id.equals(id));
  }

  public Source parseJson(JSONObject json) {
    JSONObject src = json.optJSONObject("source");
    // Without a "source" object, id and user keep their values, but the attachment is still
    // parsed. parseJson never sets createdAt.
    if (src != null) {
      id = src.optString("post_id");
      if (src.has("user"))
        user.parseJSON(src.optJSONObject("user"));
      else
        // Without a user object only the user id is known
        user.id = src.optString("user_id");
    }
    attachment.parseJson(json.optJSONObject("attachment"));
    return this;
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("user", user)
        .add("attachment", attachment)
        .add("created_at", createdAt).toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeParcelable(user, flags);
    dest.writeParcelable(attachment, flags);
    dest.writeLong(createdAt);
  }

  public static final Parcelable.Creator<Source> CREATOR = new Parcelable.Creator<Source>() {
    public Source createFromParcel(Parcel in) {
      return new Source(in);
    }

    public Source[] newArray(int size) {
      return new Source[size];
    }
  };
}
