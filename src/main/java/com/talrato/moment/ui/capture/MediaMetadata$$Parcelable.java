/*
 * Wraps a MediaMetadata for Android parcels and writes or reads it field by field. An
 * IdentityCollection ensures that an instance met again in the same parcel is written as its key
 * only. Fields go in the order provider, path, result rect, trimming range, location, and read
 * consumes them in that same order, so the two methods must change together. The trimming range is
 * delegated to its own wrapper, which shares the same identity map.
 */
package com.talrato.moment.ui.capture;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.parceler.ParcelerRuntimeException;
import org.parceler.ParcelWrapper;

public class MediaMetadata$$Parcelable implements Parcelable, ParcelWrapper<MediaMetadata> {
  private MediaMetadata mediaMetadata;
  /**
   * Each top-level read or write starts a new identity map, so keys only link instances within one
   * parcel.
   */
  public static final Parcelable.Creator<MediaMetadata$$Parcelable> CREATOR = new Parcelable.Creator<MediaMetadata$$Parcelable>() {
    public MediaMetadata$$Parcelable createFromParcel(Parcel parcel) {
      return new MediaMetadata$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
    }

    public MediaMetadata$$Parcelable[] newArray(int size) {
      return new MediaMetadata$$Parcelable[size];
    }
  };
  public MediaMetadata$$Parcelable(MediaMetadata metadata) {
    mediaMetadata = metadata;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(mediaMetadata, parcel, flags, new org.parceler.IdentityCollection());
  }

  /**
   * Every entry starts with an int key. A key already in the map means this instance was written
   * earlier, and nothing else follows it. Otherwise put assigns a new key, which is written before
   * the fields.
   */
  public static void write(MediaMetadata metadata, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
    int identity = identityMap.getKey(metadata);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(metadata));
      parcel.writeString(metadata.provider);
      parcel.writeString(metadata.path);
      parcel.writeParcelable(metadata.result, flags);
      MediaMetadata$TrimmingRange$$Parcelable.write(metadata.range, parcel, flags, identityMap);
      parcel.writeParcelable(metadata.location, flags);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public MediaMetadata getParcel() {
    return mediaMetadata;
  }

  /**
   * A known key returns the instance already rebuilt, while a key that is only reserved means the
   * instance is being read from inside its own construction, which throws. A new instance is built
   * from provider and path first and registered before the nested reads, so a nested
   * back-reference resolves to it.
   */
  public static MediaMetadata read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
    Rect rect;
    String provider;
    int identity = parcel.readInt();
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (MediaMetadata) identityMap.get(identity);
    }
    int newIdentity = identityMap.reserve();
    provider = parcel.readString();
    String path = parcel.readString();
    MediaMetadata metadata = new MediaMetadata(provider, path);
    identityMap.put(newIdentity, metadata);
    rect = (Rect) parcel.readParcelable(MediaMetadata$$Parcelable.class.getClassLoader());
    metadata.result = rect;
    MediaMetadata.TrimmingRange range = (MediaMetadata.TrimmingRange) MediaMetadata$TrimmingRange$$Parcelable.read(parcel, identityMap);
    metadata.range = range;
    LatLng latlng = (LatLng) parcel.readParcelable(MediaMetadata$$Parcelable.class.getClassLoader());
    metadata.location = latlng;
    // Also registers the instance under the key read from the parcel, so later entries carrying
    // that key return it.
    identityMap.put(identity, metadata);
    return metadata;
  }
}
