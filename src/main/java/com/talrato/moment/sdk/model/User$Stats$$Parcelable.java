/*
 * Writes a User.Stats into an Android Parcel and rebuilds it, either on its own through CREATOR or
 * nested inside a User parcel through the static write and read. The nine counters are written as
 * plain ints after an IdentityCollection key. That key lets the same Stats instance appear once
 * per parcel and be shared when it is read back.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class User$Stats$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<User.Stats> {
  private User.Stats stats;

  public User$Stats$$Parcelable(User.Stats stats) {
    this.stats = stats;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Each top-level write starts its own IdentityCollection, so keys do not carry across parcels.
    write(stats, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.User.Stats stats, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    int identity = identityMap.getKey(stats);
    // A Stats already seen in this pass is written as its key alone.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(stats));
      // This sequence differs from the order of the field declarations and from the JSON order;
      // the only thing that matters is that read consumes exactly this sequence.
      parcel.writeInt(stats.followers);
      parcel.writeInt(stats.publicPosts);
      parcel.writeInt(stats.casts);
      parcel.writeInt(stats.followings);
      parcel.writeInt(stats.pstCollects);
      parcel.writeInt(stats.locationPosts);
      parcel.writeInt(stats.stickers);
      parcel.writeInt(stats.collects);
      parcel.writeInt(stats.likes);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.User.Stats getParcel() {
    return stats;
  }

  public static final Parcelable.Creator<User$Stats$$Parcelable> CREATOR = new Creator<User$Stats$$Parcelable>() {
    @Override
    public User$Stats$$Parcelable createFromParcel(Parcel parcel) {
      return new User$Stats$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    @Override
    public User$Stats$$Parcelable[] newArray(int size) {
      return new User$Stats$$Parcelable[size];
    }
  };

  public static User.Stats read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    User.Stats stats;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      // The key is still reserved because this object is still being read, so the code throws
      // rather than recursing.
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (User.Stats) identityMap.get(identity);
    }
    // The slot is reserved and filled before the counters are read, so that the loop check above
    // can detect cycles.
    int key = identityMap.reserve();
    stats = new User.Stats();
    identityMap.put(key, stats);
    stats.followers = parcel.readInt();
    stats.publicPosts = parcel.readInt();
    stats.casts = parcel.readInt();
    stats.followings = parcel.readInt();
    stats.pstCollects = parcel.readInt();
    stats.locationPosts = parcel.readInt();
    stats.stickers = parcel.readInt();
    stats.collects = parcel.readInt();
    stats.likes = parcel.readInt();
    // Also maps the key read from the parcel to this object, so back-references resolve to it.
    identityMap.put(identity, stats);
    return stats;
  }
}
