package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person of the older inbox and friend lists: their id and user id, name and display name, and
 * how they stand with the user (a friend, hidden, blocked, or one who only reads).
 */
public class Contact implements Parcelable {
  public String id = "";
  public String userId = "";
  public String name = "";
  public String displayName = "";
  public boolean isFriend;
  public boolean hidden;
  public boolean isBlocked;
  public boolean isReadOnly;

  public Contact() {}

  public Contact(String id) {
    this.id = id;
  }

  protected Contact(Parcel in) {
    id = in.readString();
    userId = in.readString();
    name = in.readString();
    displayName = in.readString();
    boolean[] flags = new boolean[4];
    in.readBooleanArray(flags);
    isFriend = flags[0];
    hidden = flags[1];
    isBlocked = flags[2];
    isReadOnly = flags[3];
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(userId);
    dest.writeString(name);
    dest.writeString(displayName);
    dest.writeBooleanArray(new boolean[] { isFriend, hidden, isBlocked, isReadOnly });
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** Contacts with the same id are the same person. */
  @Override
  public boolean equals(Object o) {
    return o instanceof Contact && ((Contact) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  public static final Creator<Contact> CREATOR = new Creator<Contact>() {
    @Override public Contact createFromParcel(Parcel in) { return new Contact(in); }
    @Override public Contact[] newArray(int size) { return new Contact[size]; }
  };
}
