/*
 * Holds an inbox's id, title, members and mails, and carries them across a Parcel; two inboxes
 * count as equal whenever their ids match, whatever their other fields hold.
 */
package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An inbox of the older mail: its id, its title, the people who share it and its mails.
 */
public class Inbox implements Parcelable {
  public String id = "";
  public String title = "";
  public List<Contact> members = new ArrayList<>();
  public List<Mail> mails = new ArrayList<>();

  public Inbox() {}

  public Inbox(String id) {
    this.id = id;
  }

  /**
   * Reads the fields in the order writeToParcel writes them (id, title, members, mails), so
   * changing the order on one side alone would misread the parcel.
   */
  protected Inbox(Parcel in) {
    id = in.readString();
    title = in.readString();
    members = in.createTypedArrayList(Contact.CREATOR);
    mails = in.createTypedArrayList(Mail.CREATOR);
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeString(title);
    // Each Contact and Mail is written by its own writeToParcel and read back through its CREATOR.
    dest.writeTypedList(members);
    dest.writeTypedList(mails);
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
