package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.enums.ParcelState;

/**
 * A mail of the older inbox: a photo sent to an inbox, with its sending state and the time it was
 * sent.
 */
public class Mail implements Parcelable {

  /** The mail's picture: where it is (a file path or URI). */
  public static class Photo {
    public String uri = "";
  }

  /** The mail's recorded scene: its file, in the folder that Unity plays the mail from. */
  public static class Record {
    public String path = "";
  }

  public String id = "";
  public ParcelState state = ParcelState.PENDING;
  public long sentTime;
  public Photo photo = new Photo();
  public Record record = new Record();
  /** How far the mail has gone out, in percent (-1 when its sending stopped). */
  public int progress;
  public boolean isRead;

  public Mail() {}

  protected Mail(Parcel in) {
    id = in.readString();
    state = ParcelState.fromIndex(in.readInt());
    sentTime = in.readLong();
    photo.uri = in.readString();
    record.path = in.readString();
    progress = in.readInt();
    isRead = in.readByte() != 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(id);
    dest.writeInt(state.ordinal());
    dest.writeLong(sentTime);
    dest.writeString(photo.uri);
    dest.writeString(record.path);
    dest.writeInt(progress);
    dest.writeByte((byte) (isRead ? 1 : 0));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Mail> CREATOR = new Creator<Mail>() {
    @Override public Mail createFromParcel(Parcel in) { return new Mail(in); }
    @Override public Mail[] newArray(int size) { return new Mail[size]; }
  };
}
