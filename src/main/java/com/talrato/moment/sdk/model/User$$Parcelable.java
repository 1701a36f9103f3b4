/*
 * Flattens a User into an Android Parcel and rebuilds it, so that a User can be passed through the
 * Parceler ParcelWrapper contract. write and read handle the same fields in one fixed order. They
 * pass the nested notification, stats and profile objects to those types' own write and read
 * methods, along with a shared IdentityCollection. That collection gives each object an integer
 * key, so an instance met twice in one pass is written as its key alone and read back as the same
 * instance.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class User$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<User> {
  /**
   * The wrapped instance; getParcel returns this same reference.
   */
  private User user;

  public User$$Parcelable(User user) {
    this.user = user;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A new IdentityCollection for each top-level write means keys are shared only within this one
    // parcel.
    write(user, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.User user, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    // getKey returns -1 for an object not yet written in this pass; a known object is written as
    // its key alone, with no fields.
    int identity = identityMap.getKey(user);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(user));
      // Booleans are written as 1 or 0 and read back as true only for 1; this field order must
      // match read exactly, one field at a time.
      parcel.writeString(user.uid);
      parcel.writeInt(user.isBot ? 1 : 0);
      User$NotificationState$$Parcelable.write(user.notification, parcel, flags, identityMap);
      parcel.writeInt(user.isFollowing ? 1 : 0);
      parcel.writeString(user.color);
      parcel.writeInt(user.isBiz ? 1 : 0);
      User$Stats$$Parcelable.write(user.stats, parcel, flags, identityMap);
      parcel.writeInt(user.wasBiz ? 1 : 0);
      Profile$$Parcelable.write(user.profile, parcel, flags, identityMap);
      parcel.writeString(user.name);
      parcel.writeString(user.id);
      parcel.writeInt(user.recentPostCount);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.User getParcel() {
    return user;
  }

  public static final Parcelable.Creator<User$$Parcelable> CREATOR = new Creator<User$$Parcelable>() {
    @Override
    public User$$Parcelable createFromParcel(Parcel parcel) {
      return new User$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public User$$Parcelable[] newArray(int size) {
      return new User$$Parcelable[size];
    }
  };

  public static User read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    User user;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (User) identityMap.get(identity);
    }
    // The slot is reserved before any field is read, so a nested read that points back at a key
    // still reserved throws instead of recursing without end.
    int key = identityMap.reserve();
    user = new User();
    identityMap.put(key, user);
    user.uid = parcel.readString();
    user.isBot = parcel.readInt() == 1;
    user.notification = User$NotificationState$$Parcelable.read(parcel, identityMap);
    user.isFollowing = parcel.readInt() == 1;
    user.color = parcel.readString();
    user.isBiz = parcel.readInt() == 1;
    user.stats = User$Stats$$Parcelable.read(parcel, identityMap);
    user.wasBiz = parcel.readInt() == 1;
    user.profile = Profile$$Parcelable.read(parcel, identityMap);
    user.name = parcel.readString();
    user.id = parcel.readString();
    user.recentPostCount = parcel.readInt();
    // Also stores the object under the key read from the parcel, so later back-references to that
    // key return this instance.
    identityMap.put(identity, user);
    return user;
  }
}
