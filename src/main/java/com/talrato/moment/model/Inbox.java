package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An inbox of the older mail: its id, its title and the people who share it.
 */
public class Inbox implements Parcelable {
  public String id = "";
  public String title = "";
  public List<Contact> members = new ArrayList<>();

  public Inbox() {}

  public Inbox(String id) {
    this.id = id;
  }

  protected Inbox(Parcel in) {
    id = in.readString();
    title = in.readString();
    members = in.createTypedArrayList(Contact.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(title);
    dest.writeTypedList(members);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof Inbox && ((Inbox) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  public static final Creator<Inbox> CREATOR = new Creator<Inbox>() {
    @Override public Inbox createFromParcel(Parcel in) { return new Inbox(in); }
    @Override public Inbox[] newArray(int size) { return new Inbox[size]; }
  };
}
