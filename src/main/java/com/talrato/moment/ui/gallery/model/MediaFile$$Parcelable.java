/*
 * Flattens a MediaFile into an Android Parcel and rebuilds it from one. It uses Parceler's
 * IdentityCollection so that an instance already written in the same pass is written again as only
 * its integer key. writeToParcel and CREATOR.createFromParcel each start a fresh
 * IdentityCollection and hand off to the static write and read. Those two methods must handle the
 * fields in the same order: id, path, mimeType, createdAt, thumbnail.
 */
package com.talrato.moment.ui.gallery.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MediaFile$$Parcelable
    implements Parcelable, ParcelWrapper<MediaFile>
{

    private MediaFile mediaFile$$0;
    public static final android.os.Parcelable.Creator<MediaFile$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


        public MediaFile$$Parcelable createFromParcel(Parcel parcel)
        {
            // Each top-level read gets its own empty identity map, so keys from another parcel
            // never match.
            return new MediaFile$$Parcelable(MediaFile$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public MediaFile$$Parcelable[] newArray(int size)
        {
            return new MediaFile$$Parcelable[size];
        }

    }
;

    public MediaFile$$Parcelable(MediaFile mediaFile)
    {
        mediaFile$$0 = mediaFile;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(mediaFile$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(MediaFile mediaFile, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A result of -1 means this instance has not yet been written in the current pass.
        int key = identityMap.getKey(mediaFile);
        if(key != -1)
        {
            // Only the key is written, and read resolves it to the instance it has already
            // rebuilt.
            parcel.writeInt(key);
        } else
        {
            // The new key is written first so read can tell a fresh object from a back-reference.
            parcel.writeInt(identityMap.put(mediaFile));
            parcel.writeLong(mediaFile.id);
            parcel.writeString(mediaFile.path);
            parcel.writeString(mediaFile.mimeType);
            parcel.writeLong(mediaFile.createdAt);
            parcel.writeString(mediaFile.thumbnail);
        }
    }

    public MediaFile getParcel()
    {
        return mediaFile$$0;
    }

    /**
     * Returns the instance already stored for a known key, or reads the fields and builds a new
     * one, and throws when the key is only reserved.
     */
    public static MediaFile read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // A reserved key belongs to an instance still being built, so it cannot be handed back
            // yet.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (MediaFile)identityMap.get(identity);
        } else
        {
            // The slot is claimed before any field is read, so a nested reference to it shows up
            // as reserved.
            int reservation = identityMap.reserve();
            long id = parcel.readLong();
            String path = parcel.readString();
            String mimeType = parcel.readString();
            long createdAt = parcel.readLong();
            MediaFile mediaFile = new MediaFile(id, path, mimeType, createdAt);
            identityMap.put(reservation, mediaFile);
            // thumbnail is not a constructor argument, so it is assigned after the instance is
            // registered.
            mediaFile.thumbnail = parcel.readString();
            identityMap.put(identity, mediaFile);
            return mediaFile;
        }
    }
}
