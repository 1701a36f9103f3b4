/*
 * Writes a MediaFile.Image to a Parcel and rebuilds it, using the same identity-key scheme as the
 * base wrapper: a repeated instance within one pass is written as its key alone. write and read
 * share the field order id, path, mimeType, createdAt, orientation, thumbnail, so adding or moving
 * a field means changing both methods in step.
 */
package com.talrato.moment.ui.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaFile$Image$$Parcelable
    implements Parcelable, ParcelWrapper<MediaFile.Image>
{

    private MediaFile.Image image$$0;
    public static final android.os.Parcelable.Creator<MediaFile$Image$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public MediaFile$Image$$Parcelable createFromParcel(Parcel parcel)
        {
            // A fresh IdentityCollection per createFromParcel keeps keys local to one parcel.
            return new MediaFile$Image$$Parcelable(MediaFile$Image$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MediaFile$Image$$Parcelable[] newArray(int size)
        {
            return new MediaFile$Image$$Parcelable[size];
        }

    }
;

    public MediaFile$Image$$Parcelable(MediaFile.Image image)
    {
        image$$0 = image;
    }

    public int describeContents()
    {
        // 0 declares that the parcel carries no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(image$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(MediaFile.Image image, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means not yet written, and any other value is the key assigned by an earlier write in
        // this pass.
        int key = identityMap.getKey(image);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // The key goes first, then the six fields.
            parcel.writeInt(identityMap.put(image));
            parcel.writeLong(image.id);
            parcel.writeString(image.path);
            parcel.writeString(image.mimeType);
            parcel.writeLong(image.createdAt);
            // orientation sits between createdAt and thumbnail, both here and in read.
            parcel.writeInt(image.orientation);
            parcel.writeString(image.thumbnail);
        }
    }

    public MediaFile.Image getParcel()
    {
        return image$$0;
    }

    public static MediaFile.Image read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A reserved key means the instance refers back to itself before its constructor
            // returned, which cannot be resolved.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (MediaFile.Image)identityMap.get(identity);
        } else
        {
            // Reserving first lets such a loop be detected during the reads below.
            int reservation = identityMap.reserve();
            long id = parcel.readLong();
            String path = parcel.readString();
            String mimeType = parcel.readString();
            long createdAt = parcel.readLong();
            // Only the four constructor fields are needed to create the instance; orientation and
            // thumbnail are set afterwards.
            MediaFile.Image image = new MediaFile.Image(id, path, mimeType, createdAt);
            identityMap.put(reservation, image);
            image.orientation = parcel.readInt();
            image.thumbnail = parcel.readString();
            // Registered under the parcel's key so that later back-references return this same
            // object.
            identityMap.put(identity, image);
            return image;
        }
    }
}
