/*
 * Writes a FeedSource into an Android Parcel and rebuilds it from one. writeToParcel and
 * createFromParcel each start a new IdentityCollection and pass it to the static write and read
 * methods. Those methods pass the same collection on to User$$Parcelable, so an object that
 * appears twice in one parcel is stored once and read back as one shared instance. write and read
 * must use the same field order: identity int, createdAt, id, then user.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FeedSource$$Parcelable
    implements Parcelable, ParcelWrapper<FeedSource> {
  /**
   * The wrapped instance; getParcel returns it unchanged and writeToParcel serialises it.
   */
  private FeedSource feedSource$$0;

  public static final FeedSource$$Parcelable.Creator<FeedSource$$Parcelable> CREATOR = new FeedSource$$Parcelable.Creator<FeedSource$$Parcelable>() {

    @Override public FeedSource$$Parcelable[] newArray(int size) {
      return new FeedSource$$Parcelable[size];
    }

    @Override public FeedSource$$Parcelable createFromParcel(Parcel parcel$$0) {
      // Each parcel gets its own IdentityCollection, so identity keys are never matched against
      // objects from another parcel.
      return new FeedSource$$Parcelable(FeedSource$$Parcelable.read(parcel$$0, new IdentityCollection()));
    }
  };

  public FeedSource$$Parcelable(FeedSource feedSource$$2) {
    feedSource$$0 = feedSource$$2;
  }

  @Override public void writeToParcel(Parcel parcel$$1, int flags) {
    FeedSource$$Parcelable.write(feedSource$$0, parcel$$1, flags, new IdentityCollection());
  }

  /**
   * Every record begins with an identity int. An instance already in identityMap is written as
   * that int alone. For example, the same FeedSource written twice in one parcel writes its key
   * and fields the first time, and only the key the second time.
   */
  public static void write(FeedSource feedSource$$1, Parcel parcel$$2, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(feedSource$$1);
    if(identity$$0 != -1) {
      parcel$$2.writeInt(identity$$0);
    } else {
      // The instance is registered before its fields are written, so a later reference to it
      // through user writes only the key.
      parcel$$2.writeInt(identityMap$$0.put(feedSource$$1));
      parcel$$2.writeLong(feedSource$$1.createdAt);
      parcel$$2.writeString(feedSource$$1.id);
      // Reuses the same identityMap so that shared User instances are also written once.
      User$$Parcelable.write(feedSource$$1.user, parcel$$2, flags, identityMap$$0);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public FeedSource getParcel() {
    return feedSource$$0;
  }

  /**
   * Fields must be read in exactly the order write emits them, or values would land in the wrong
   * fields.
   */
  public static FeedSource read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$4.readInt();
    if(identityMap$$1.containsKey(identity$$1)) {
      // A reserved key belongs to an instance whose fields are still being read, so the reference
      // forms a loop and reading stops.
      if(identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return ((FeedSource) identityMap$$1.get(identity$$1));
      }
    } else {
      // The new instance is stored under a reserved key while its fields are read, and it is
      // stored under the written identity only after user has been read.
      int identity$$2 = identityMap$$1.reserve();
      FeedSource feedSource$$0 = new FeedSource();
      identityMap$$1.put(identity$$2, feedSource$$0);
      feedSource$$0.createdAt = parcel$$4.readLong();
      feedSource$$0.id = parcel$$4.readString();
      feedSource$$0.user = User$$Parcelable.read(parcel$$4, identityMap$$1);
      identityMap$$1.put(identity$$1, feedSource$$0);
      return feedSource$$0;
    }
  }
}
