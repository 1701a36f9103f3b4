/*
 * Writes and reads a MediaMetadata.TrimmingRange as a key followed by the start and end ints. It
 * shares the enclosing parcel's IdentityCollection, so a range already written appears again as
 * its key only. createFromParcel and writeToParcel each start a fresh identity map when a range is
 * parceled on its own.
 */
package com.talrato.moment.ui.capture;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class MediaMetadata$TrimmingRange$$Parcelable implements Parcelable, ParcelWrapper<MediaMetadata.TrimmingRange> {
  private MediaMetadata.TrimmingRange trimmingRange;
  public static final Parcelable.Creator<MediaMetadata$TrimmingRange$$Parcelable> CREATOR = new Parcelable.Creator<MediaMetadata$TrimmingRange$$Parcelable>() {
    public MediaMetadata$TrimmingRange$$Parcelable createFromParcel(Parcel parcel) {
      return new MediaMetadata$TrimmingRange$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    public MediaMetadata$TrimmingRange$$Parcelable[] newArray(int size) {
      return new MediaMetadata$TrimmingRange$$Parcelable[size];
    }
  };
  public MediaMetadata$TrimmingRange$$Parcelable(MediaMetadata.TrimmingRange range) {
    trimmingRange = range;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(trimmingRange, parcel, flags, new org.parceler.IdentityCollection());
  }

  /**
   * A key found in the map is written alone. For a new range, put assigns the key, and start then
   * end follow it.
   */
  public static void write(MediaMetadata.TrimmingRange range, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    int identity = identityMap.getKey(range);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(range));
      parcel.writeInt(range.start);
      parcel.writeInt(range.end);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public MediaMetadata.TrimmingRange getParcel() {
    return trimmingRange;
  }

  /**
   * A key already mapped returns the existing range, or throws if its slot is only reserved. A new
   * range is created empty and registered before its two ints are read in write order, start then
   * end.
   */
  public static MediaMetadata.TrimmingRange read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (MediaMetadata.TrimmingRange) identityMap.get(identity);
    }
    int newIdentity = identityMap.reserve();
    MediaMetadata.TrimmingRange range = new MediaMetadata.TrimmingRange();
    identityMap.put(newIdentity, range);
    int start = parcel.readInt();
    range.start = (int) start;
    int end = parcel.readInt();
    range.end = (int) end;
    // Registers the range under the key read from the parcel as well, so later references to that
    // key resolve to it.
    identityMap.put(identity, range);
    return range;
  }
}
