/*
 * Serializes a MediaFile.Video into a Parcel and restores it, using the shared identity-key
 * scheme: a repeated instance within one pass is written as its key only. The field order is id,
 * path, mimeType, createdAt, duration, location, thumbnail, and write and read must agree on it
 * exactly. location is a LatLng Parcelable stored with writeParcelable, so it carries its own
 * class name and may be null.
 */
package com.talrato.moment.ui.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaFile$Video$$Parcelable
    implements Parcelable, ParcelWrapper<MediaFile.Video>
{

    private MediaFile.Video video$$0;
    public static final android.os.Parcelable.Creator<MediaFile$Video$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public MediaFile$Video$$Parcelable createFromParcel(Parcel parcel)
        {
            // Every top-level read starts with an empty identity map.
            return new MediaFile$Video$$Parcelable(MediaFile$Video$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MediaFile$Video$$Parcelable[] newArray(int size)
        {
            return new MediaFile$Video$$Parcelable[size];
        }

    }
;

    public MediaFile$Video$$Parcelable(MediaFile.Video video)
    {
        video$$0 = video;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(video$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(MediaFile.Video video, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this video has not been written in the current pass.
        int key = identityMap.getKey(video);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // The key assigned by put is written ahead of the fields so read can recognise a first
            // occurrence.
            parcel.writeInt(identityMap.put(video));
            parcel.writeLong(video.id);
            parcel.writeString(video.path);
            parcel.writeString(video.mimeType);
            parcel.writeLong(video.createdAt);
            // duration and location come between createdAt and thumbnail, matching the order in
            // read.
            parcel.writeLong(video.duration);
            // writeParcelable writes the class name before the object, or a null marker, and
            // passes flags on to LatLng.
            parcel.writeParcelable(video.location, flags);
            parcel.writeString(video.thumbnail);
        }
    }

    public MediaFile.Video getParcel()
    {
        return video$$0;
    }

    public static MediaFile.Video read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // Reaching a reserved key means the object graph loops back into a video still under
            // construction.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (MediaFile.Video)identityMap.get(identity);
        } else
        {
            // The slot is claimed before reading, so a nested reference to it is caught as
            // reserved.
            int reservation = identityMap.reserve();
            long id = parcel.readLong();
            String path = parcel.readString();
            String mimeType = parcel.readString();
            long createdAt = parcel.readLong();
            // The constructor needs only the first four fields; duration, location and thumbnail
            // are assigned after registration.
            MediaFile.Video video = new MediaFile.Video(id, path, mimeType, createdAt);
            identityMap.put(reservation, video);
            video.duration = parcel.readLong();
            // This wrapper's class loader resolves the class name written by writeParcelable, and
            // the result is cast to LatLng.
            video.location = (LatLng)parcel.readParcelable(MediaFile$Video$$Parcelable.class.getClassLoader());
            video.thumbnail = parcel.readString();
            // Stored under the parcel's key so later back-references resolve to this object.
            identityMap.put(identity, video);
            return video;
        }
    }
}
