/*
 * Parcels GeoInfo.PopIn behind an identity key. The body holds three flags as 1/0 ints, the
 * campaign area through its own wrapper, two long timestamps, two strings and an int value. The
 * read side takes them in the identical sequence: attended, area, willStartAt, available, id,
 * willEndAt, type, attainable, value. Adding a field means inserting it at the same position in
 * both methods.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.biz.campaign.CampaignArea$$Parcelable;
import com.talrato.moment.sdk.model.poi.GeoInfo.PopIn;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoInfo$PopIn$$Parcelable
    implements Parcelable, ParcelWrapper<PopIn>
{

    public GeoInfo$PopIn$$Parcelable(PopIn popin)
    {
        popIn = popin;
    }

    public int describeContents()
    {
        return 0;
    }

    public PopIn getParcel()
    {
        return popIn;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(popIn, parcel, flags, new IdentityCollection());
    }

    public static void write(PopIn popin, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A PopIn already written in this pass writes only its key.
        int key = identityMap.getKey(popin);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(popin));
            int attended;
            int available;
            int attainable;
            if(popin.attended)
                attended = 1;
            else
                attended = 0;
            parcel.writeInt(attended);
            // The area shares the caller's IdentityCollection, so an area also reached elsewhere
            // in the same parcel is written once.
            CampaignArea$$Parcelable.write(popin.area, parcel, flags, identityMap);
            parcel.writeLong(popin.willStartAt);
            if(popin.available)
                available = 1;
            else
                available = 0;
            parcel.writeInt(available);
            // writeString accepts null, so a PopIn without an id comes back with a null id.
            parcel.writeString(popin.id);
            parcel.writeLong(popin.willEndAt);
            parcel.writeString(popin.type);
            if(popin.attainable)
                attainable = 1;
            else
                attainable = 0;
            parcel.writeInt(attainable);
            parcel.writeInt(popin.value);
        }
    }

    public static PopIn read(Parcel parcel, IdentityCollection identityMap)
    {
        // A known key returns the earlier instance; a reserved, unfilled key throws
        // ParcelerRuntimeException.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (PopIn)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            PopIn popin = new PopIn();
            // The object is registered before its fields are read, and again under the parcel key
            // at the end.
            identityMap.put(reservation, popin);
            boolean attended;
            boolean available;
            boolean attainable;
            if(parcel.readInt() == 1)
                attended = true;
            else
                attended = false;
            popin.attended = attended;
            popin.area = CampaignArea$$Parcelable.read(parcel, identityMap);
            // Timestamps are copied as they are, in whatever unit the field holds;
            // fromJSONObject_2 stores milliseconds.
            popin.willStartAt = parcel.readLong();
            if(parcel.readInt() == 1)
                available = true;
            else
                available = false;
            popin.available = available;
            popin.id = parcel.readString();
            popin.willEndAt = parcel.readLong();
            popin.type = parcel.readString();
            // Only 1 reads as true.
            if(parcel.readInt() == 1)
                attainable = true;
            else
                attainable = false;
            popin.attainable = attainable;
            popin.value = parcel.readInt();
            identityMap.put(identity, popin);
            return popin;
        }
    }

    public static final android.os.Parcelable.Creator<GeoInfo$PopIn$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$PopIn$$Parcelable>() {

        public GeoInfo$PopIn$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$PopIn$$Parcelable(GeoInfo$PopIn$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$PopIn$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$PopIn$$Parcelable[size];
        }
    };
    private PopIn popIn;

}
