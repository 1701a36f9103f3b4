/*
 * Writes a User.NotificationState into an Android Parcel and rebuilds it, either as a stand-alone
 * Parcelable through CREATOR or nested inside a User parcel through the static write and read. The
 * three flags are written as 1 or 0 ints. An IdentityCollection key comes before them, and it lets
 * a shared instance be written once and then referred to by key.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class User$NotificationState$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<User.NotificationState> {
  private User.NotificationState notificationState;

  public User$NotificationState$$Parcelable(User.NotificationState notificationState) {
    this.notificationState = notificationState;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection for each top-level write, so keys mean something only inside this
    // parcel.
    write(notificationState, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.User.NotificationState notificationState, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    int identity = identityMap.getKey(notificationState);
    // Already written in this pass: only its key goes out and read returns the earlier instance.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(notificationState));
      // The order is silent, notifiable, blocked; read must consume them in the same order, or the
      // flags land in the wrong fields.
      parcel.writeInt(notificationState.isMessageSilent ? 1 : 0);
      parcel.writeInt(notificationState.isPostNotifiable ? 1 : 0);
      parcel.writeInt(notificationState.isMessageBlocked ? 1 : 0);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.User.NotificationState getParcel() {
    return notificationState;
  }

  public static final Parcelable.Creator<User$NotificationState$$Parcelable> CREATOR = new Creator<User$NotificationState$$Parcelable>() {
    @Override
    public User$NotificationState$$Parcelable createFromParcel(Parcel parcel) {
      return new User$NotificationState$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public User$NotificationState$$Parcelable[] newArray(int size) {
      return new User$NotificationState$$Parcelable[size];
    }
  };

  public static User.NotificationState read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    User.NotificationState notificationState;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // A key that is still reserved means this object is in the middle of being read, so a loop
      // has been found.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (User.NotificationState) identityMap.get(identity);
    }
    // Reserving a slot before the fields are read is what makes the loop check above work.
    int key = identityMap.reserve();
    notificationState = new User.NotificationState();
    identityMap.put(key, notificationState);
    notificationState.isMessageSilent = parcel.readInt() == 1;
    notificationState.isPostNotifiable = parcel.readInt() == 1;
    notificationState.isMessageBlocked = parcel.readInt() == 1;
    // Registers the finished object under the key taken from the parcel, for later
    // back-references.
    identityMap.put(identity, notificationState);
    return notificationState;
  }
}
