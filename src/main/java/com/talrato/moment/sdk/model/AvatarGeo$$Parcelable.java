/*
 * Lets an AvatarGeo travel through an Android Parcel by wrapping it and flattening its four fields
 * with Parceler's identity tracking. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, which the static write and read pass down into the LatestPost, Place and
 * User wrappers. An object met twice within one parcel is written once and afterwards sent as its
 * id. read must consume fields in the order write produced them: post, quadrant, place, user.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable;
import com.talrato.moment.sdk.model.poi.Place$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AvatarGeo$$Parcelable
    implements Parcelable, ParcelWrapper<AvatarGeo>
{

    private AvatarGeo avatarGeo$$0;

    /**
     * Android looks up this static field to rebuild the wrapper, and each call starts an empty
     * identity map so ids stay scoped to one parcel.
     */
    public static final Parcelable.Creator<AvatarGeo$$Parcelable> CREATOR = new Parcelable.Creator<AvatarGeo$$Parcelable>()
    {

        @Override
        public AvatarGeo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new AvatarGeo$$Parcelable(AvatarGeo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public AvatarGeo$$Parcelable[] newArray(int size)
        {
            return new AvatarGeo$$Parcelable[size];
        }
    };

    public AvatarGeo$$Parcelable(AvatarGeo avatarGeo)
    {
        avatarGeo$$0 = avatarGeo;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(avatarGeo$$0, parcel, i, new IdentityCollection());
    }

    public static void write(AvatarGeo object,
                             Parcel parcel, int i, IdentityCollection objectNumberMap)
    {
        // -1 means this instance has not been written yet in this parcel; otherwise only its
        // earlier id is written, e.g. the same AvatarGeo written twice gives full data, then just
        // its id.
        int i1 = objectNumberMap.getKey(object);
        if(i1 != -1)
        {
            parcel.writeInt(i1);
        } else
        {
            // put assigns the next id, which goes ahead of the fields so read can register the
            // instance under it.
            parcel.writeInt(objectNumberMap.put(object));
            LatestPost$$Parcelable.write(object.post, parcel, i, objectNumberMap);
            parcel.writeInt(object.quadrant);
            Place$$Parcelable.write(object.place, parcel, i, objectNumberMap);
            User$$Parcelable.write(object.user, parcel, i, objectNumberMap);
        }
    }

    @Override
    public AvatarGeo getParcel()
    {
        return avatarGeo$$0;
    }

    public static AvatarGeo read(Parcel parcel, IdentityCollection objectNumberMap)
    {
        int parcelID = parcel.readInt();

        if(objectNumberMap.containsKey(parcelID))
        {
            if(objectNumberMap.isReserved(parcelID))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue." +
                        "  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            else
            {
                return (AvatarGeo)objectNumberMap.get(parcelID);
            }
        }
        else
        {
            // Storing the still empty instance under the reserved id before the nested reads lets
            // a nested back reference resolve to it instead of failing the loop check.
            int id = objectNumberMap.reserve();
            AvatarGeo object = new AvatarGeo();
            objectNumberMap.put(id, object);

            object.post = LatestPost$$Parcelable.read(parcel, objectNumberMap);
            object.quadrant = parcel.readInt();
            object.place = Place$$Parcelable.read(parcel, objectNumberMap);
            object.user = User$$Parcelable.read(parcel, objectNumberMap);

            objectNumberMap.put(parcelID, object);
            return object;
        }
    }

}
