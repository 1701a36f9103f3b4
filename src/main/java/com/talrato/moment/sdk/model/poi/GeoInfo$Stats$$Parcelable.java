/*
 * Parcels GeoInfo.Stats as an identity key followed by three ints, in the order followers, posts,
 * users. read assigns them in that same order, so a count written for followers lands in posts
 * only if one side is reordered. Repeated references within one pass write and read only the key.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.GeoInfo.Stats;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoInfo$Stats$$Parcelable
    implements Parcelable, ParcelWrapper<Stats>
{

    public GeoInfo$Stats$$Parcelable(Stats value)
    {
        stats = value;
    }

    public int describeContents()
    {
        return 0;
    }

    public Stats getParcel()
    {
        return stats;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(stats, parcel, flags, new IdentityCollection());
    }

    public static void write(Stats value, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet seen in this pass; a seen object writes just its
        // key and no counts.
        int key = identityMap.getKey(value);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(value));
            parcel.writeInt(value.followers);
            parcel.writeInt(value.posts);
            parcel.writeInt(value.users);
        }
    }

    public static Stats read(Parcel parcel, IdentityCollection identityMap)
    {
        // A known key returns the earlier instance, and a key that is only reserved throws
        // ParcelerRuntimeException instead of recursing.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Stats)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            Stats value = new Stats();
            // The object is registered under the reservation before its counts are read, and under
            // the parcel key afterwards.
            identityMap.put(reservation, value);
            value.followers = parcel.readInt();
            value.posts = parcel.readInt();
            value.users = parcel.readInt();
            identityMap.put(identity, value);
            return value;
        }
    }

    public static final android.os.Parcelable.Creator<GeoInfo$Stats$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$Stats$$Parcelable>() {

        public GeoInfo$Stats$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$Stats$$Parcelable(GeoInfo$Stats$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$Stats$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$Stats$$Parcelable[size];
        }
    };
    private Stats stats;

}
