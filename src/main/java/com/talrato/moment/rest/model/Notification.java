/*
 * Models a notification received as JSON: a type resolved from a numeric id, a timestamp, an
 * Arguments block, an attachment and the users it concerns. parseJson fills these from the server
 * body, toJson writes them back, and copy builds a deep copy through each part's own copy. The
 * Parcel constructor reads back what writeToParcel writes, in the order id, type, isRead,
 * createdAt, arguments, attachment, users. Identity rests on id alone, since equals and hashCode
 * both use it.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.rest.enums.NotificationType;
import com.talrato.moment.util.JsonUtils;
import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Parcelable, JsonUtils.JsonModel, Cloneable {
  public static class Arguments implements Parcelable, JsonUtils.JsonModel, Cloneable {

    public String id = "";
    public int values;
    public String extra = "";
    public String text = "";

    @Override
    public Object fromJson(JSONObject json) {
      return parseJson(json);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
      return copy();
    }

    public Arguments() {
    }

    /**
     * All fields of Arguments are primitives or strings, so the field-by-field copy made by
     * Object.clone is already independent of the original.
     */
    public Arguments copy() throws CloneNotSupportedException {
      return (Arguments) super.clone();
    }

    private Arguments(Parcel in) {
      id = in.readString();
      values = in.readInt();
      extra = in.readString();
      text = in.readString();
    }

    public Arguments parseJson(JSONObject json) {
      if (json != null) {
        values = json.optInt("values");
        extra = json.optString("extra");
        text = json.optString("text");
        // Besides "values", "extra" and "text", the remaining entry holds the id.
        json.remove("values");
        json.remove("extra");
        json.remove("text");
        for (Iterator<String> it = json.keys(); it.hasNext();) {
          this.id = json.optString(it.next());
        }
      }
      return this;
    }

    public JSONObject toJson() {
      JSONObject json = new JSONObject();
      try {
        json.put("id", id)
            .put("values", values)
            .put("extra", extra)
            .put("text", text);
      } catch(JSONException e) {
        e.printStackTrace();
      }
      return json;
    }

    public int describeContents() {
      return 0;
    }

    public void writeToParcel(Parcel out, int i) {
      out.writeString(id);
      out.writeInt(values);
      out.writeString(extra);
      out.writeString(text);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
          .add("id", id)
          .add("values", values)
          .add("extra", extra)
          .add("text", text).toString();
    }

    public static final Parcelable.Creator<Arguments> CREATOR = new Parcelable.Creator<Arguments>() {
      public Arguments createFromParcel(Parcel in) {
        return new Arguments(in);
      }

      public Arguments[] newArray(int size) {
        return new Arguments[size];
      }
    };
  };

  public int id;
  public NotificationType type;
  public boolean isRead;
  public Arguments arguments = new Arguments();
  public Attachment attachment = new Attachment();
  public long createdAt;
  public final List<User> users = new ArrayList<User>();

  @Override
  public Object fromJson(JSONObject json) {
    return parseJson(json);
  }

  @Override
  public Object clone() {
    return copy();
  }

  public Notification() {
  }

  public Notification(int id_) {
    this.id = id_;
  }

  private Notification(Parcel in) {
    id = in.readInt();
    type = (NotificationType) in.readSerializable();
    isRead = (in.readByte() != 0);
    createdAt = in.readLong();
    arguments = in.readParcelable(Arguments.class.getClassLoader());
    attachment = in.readParcelable(Attachment.class.getClassLoader());
    in.readTypedList(users, User.CREATOR);
  }

  /**
   * Each part is copied through its own copy, so the result shares no Arguments, Attachment or
   * User with the original. If any part throws CloneNotSupportedException, the method returns null
   * rather than a partial copy.
   */
  public Notification copy() {
    Notification copy = null;
    try {
      copy = new Notification(id);
      copy.type = type;
      copy.isRead = isRead;
      copy.createdAt = createdAt;
      copy.arguments = arguments.copy();
      copy.attachment = attachment.copy();
      for (User u : users)
        copy.users.add(u.copy());
    } catch(CloneNotSupportedException e) {
      e.printStackTrace();
      copy = null;
    }
    return copy;
  }

  @Override
  public boolean equals(Object o) {
    return super.equals(o) || (o instanceof Notification && ((Notification) o).id == id);
  }

  @Override
  public int hashCode() {
    return id;
  }

  public Notification parseJson(JSONObject json) {
    // Type ids at or above RESERVED are all mapped to RESERVED
    int typeId = json.optInt("type_id");
    type = typeId < NotificationType.RESERVED.getId() ? NotificationType.fromId(typeId) : NotificationType.RESERVED;
    createdAt = json.optLong("created_at");
    // parseJson leaves id and isRead unchanged.
    arguments.parseJson(json.optJSONObject("args"));
    attachment.parseJson(json.optJSONObject("attachment"));
    // Each call appends one user parsed from the "users" object, so parsing twice into the same
    // instance leaves two users.
    users.add(new User().parseJSON(json.optJSONObject("users")));
    return this;
  }

  public JSONObject toJson() {
    JSONObject json = new JSONObject();
    try {
      // toJson needs a non-null type and at least one user. A null type or an empty users list
      // throws an unchecked exception that the JSONException handler does not catch. Only the
      // first user is written, and id and isRead are left out.
      json.put("type_id", type.getId())
          .put("args", arguments.toJson())
          .put("attachment", attachment.toJson())
          .put("created_at", createdAt)
          .put("users", users.get(0).toJSON());
    } catch(JSONException e) {
      e.printStackTrace();
    }
    return json;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel out, int i) {
    out.writeInt(id);
    out.writeSerializable(type);
    out.writeByte((byte) (isRead ? 1 : 0));
    out.writeLong(createdAt);
    out.writeParcelable(arguments, i);
    out.writeParcelable(attachment, i);
    out.writeTypedList(users);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("id", id)
        .add("type", type)
        .add("is_read", isRead)
        .add("created_at", createdAt)
        .add("args", arguments)
        .add("attachment", attachment)
        .add("users", users).toString();
  }

  public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
    public Notification createFromParcel(Parcel in) {
      return new Notification(in);
    }

    public Notification[] newArray(int size) {
      return new Notification[size];
    }
  };
}
