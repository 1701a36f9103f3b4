/*
 * Writes a Reply into an Android Parcel and rebuilds it from one. A new IdentityCollection is
 * created for each parcel and shared with User$$Parcelable, so an instance that is referenced
 * again is written only as its key and read back as the same object. write and read must keep one
 * field order: identity, createdAt, showTranslation, translation, comment, originator.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Reply$$Parcelable
    implements Parcelable, ParcelWrapper<Reply> {
  /**
   * The wrapped Reply, returned unchanged by getParcel.
   */
  private Reply reply$$0;

  public static final Reply$$Parcelable.Creator<Reply$$Parcelable> CREATOR = new Reply$$Parcelable.Creator<Reply$$Parcelable>() {

    @Override public Reply$$Parcelable[] newArray(int size) {
      return new Reply$$Parcelable[size];
    }

    @Override public Reply$$Parcelable createFromParcel(Parcel parcel$$0) {
      return new Reply$$Parcelable(Reply$$Parcelable.read(parcel$$0, new IdentityCollection()));
    }
  };

  public Reply$$Parcelable(Reply reply$$2) {
    reply$$0 = reply$$2;
  }

  @Override public void writeToParcel(Parcel parcel$$1, int flags) {
    Reply$$Parcelable.write(reply$$0, parcel$$1, flags, new IdentityCollection());
  }

  /**
   * A Reply already present in identityMap is written as its key alone. Otherwise a new key is
   * registered first and the fields follow.
   */
  public static void write(Reply reply$$1, Parcel parcel$$2, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(reply$$1);
    if(identity$$0 != -1) {
      parcel$$2.writeInt(identity$$0);
    } else {
      parcel$$2.writeInt(identityMap$$0.put(reply$$1));
      parcel$$2.writeLong(reply$$1.createdAt);
      // The boolean is stored as the int 1 or 0, because this write path only uses int, long and
      // string values.
      parcel$$2.writeInt(reply$$1.showTranslation ? 1 : 0);
      // translation comes before comment here, and read must keep that same order.
      parcel$$2.writeString(reply$$1.translation);
      parcel$$2.writeString(reply$$1.comment);
      User$$Parcelable.write(reply$$1.originator, parcel$$2, flags, identityMap$$0);
    }
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public Reply getParcel() {
    return reply$$0;
  }

  /**
   * Reads fields in the same sequence that write emits them.
   */
  public static Reply read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$4.readInt();
    if(identityMap$$1.containsKey(identity$$1)) {
      if(identityMap$$1.isReserved(identity$$1)) {
        // A reserved key means the instance is still being built, so the data holds a reference
        // loop.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return ((Reply) identityMap$$1.get(identity$$1));
      }
    } else {
      // The empty Reply is stored under a reserved key before originator is read, and under the
      // written identity only after all fields are filled.
      int identity$$2 = identityMap$$1.reserve();
      Reply reply$$0 = new Reply();
      identityMap$$1.put(identity$$2, reply$$0);
      reply$$0.createdAt = parcel$$4.readLong();
      // Any value other than 1 reads as false.
      reply$$0.showTranslation = parcel$$4.readInt() == 1;
      reply$$0.translation = parcel$$4.readString();
      reply$$0.comment = parcel$$4.readString();
      reply$$0.originator = User$$Parcelable.read(parcel$$4, identityMap$$1);
      identityMap$$1.put(identity$$1, reply$$0);
      return reply$$0;
    }
  }
}
