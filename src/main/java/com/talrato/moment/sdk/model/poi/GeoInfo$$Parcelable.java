/*
 * Flattens a GeoInfo into an Android Parcel and rebuilds it, passing each nested object to its own
 * wrapper's static write and read. An IdentityCollection is handed down every call and maps each
 * object already written to an int key, so an object met twice is written once and read back as
 * one shared instance. read must consume fields in exactly the order write emits them: biz, post,
 * stats, level, more, popIn, the selection flag, place, detail, attr, queried. CREATOR starts a
 * fresh IdentityCollection for each top-level read, as writeToParcel does for each top-level
 * write.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoInfo$$Parcelable
    implements Parcelable, ParcelWrapper<GeoInfo>
{

    public GeoInfo$$Parcelable(GeoInfo geoinfo)
    {
        geoInfo = geoinfo;
    }

    public int describeContents()
    {
        return 0;
    }

    public GeoInfo getParcel()
    {
        return geoInfo;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(geoInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(GeoInfo geoinfo, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for an object not yet written in this pass. Otherwise only its existing
        // key goes out and every field is skipped, so a GeoInfo referenced twice costs one int the
        // second time.
        int key = identityMap.getKey(geoinfo);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            // put registers the object before any child is written, so a nested reference back to
            // it writes just the key.
            parcel.writeInt(identityMap.put(geoinfo));
            User$$Parcelable.write(geoinfo.biz, parcel, flags, identityMap);
            LatestPost$$Parcelable.write(geoinfo.post, parcel, flags, identityMap);
            GeoInfo$Stats$$Parcelable.write(geoinfo.stats, parcel, flags, identityMap);
            parcel.writeInt(geoinfo.level);
            GeoInfo$MoreDetail$$Parcelable.write(geoinfo.more, parcel, flags, identityMap);
            GeoInfo$PopIn$$Parcelable.write(geoinfo.popIn, parcel, flags, identityMap);
            int selected;
            // Booleans travel as ints, 1 for true and 0 for false.
            if(geoinfo.local_is_selected)
                selected = 1;
            else
                selected = 0;
            parcel.writeInt(selected);
            Place$$Parcelable.write(geoinfo.place, parcel, flags, identityMap);
            GeoInfo$Detail$$Parcelable.write(geoinfo.detail, parcel, flags, identityMap);
            GeoInfo$Attributes$$Parcelable.write(geoinfo.attr, parcel, flags, identityMap);
            int queried;
            if(geoinfo.queried)
                queried = 1;
            else
                queried = 0;
            parcel.writeInt(queried);
        }
    }

    public static GeoInfo read(Parcel parcel, IdentityCollection identityMap)
    {
        // A key already in the map returns the instance read earlier. A key that is reserved but
        // not yet filled means a loop, and the read aborts with ParcelerRuntimeException.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (GeoInfo)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            GeoInfo geoinfo = new GeoInfo();
            // The new instance is registered under the reservation before any field is read, and
            // again under the key from the parcel once it is filled.
            identityMap.put(reservation, geoinfo);
            geoinfo.biz = User$$Parcelable.read(parcel, identityMap);
            geoinfo.post = LatestPost$$Parcelable.read(parcel, identityMap);
            geoinfo.stats = GeoInfo$Stats$$Parcelable.read(parcel, identityMap);
            geoinfo.level = parcel.readInt();
            geoinfo.more = GeoInfo$MoreDetail$$Parcelable.read(parcel, identityMap);
            geoinfo.popIn = GeoInfo$PopIn$$Parcelable.read(parcel, identityMap);
            boolean selected;
            // Only an int of exactly 1 reads as true; any other value gives false.
            if(parcel.readInt() == 1)
                selected = true;
            else
                selected = false;
            geoinfo.local_is_selected = selected;
            geoinfo.place = Place$$Parcelable.read(parcel, identityMap);
            geoinfo.detail = GeoInfo$Detail$$Parcelable.read(parcel, identityMap);
            geoinfo.attr = GeoInfo$Attributes$$Parcelable.read(parcel, identityMap);
            boolean queried;
            if(parcel.readInt() == 1)
                queried = true;
            else
                queried = false;
            geoinfo.queried = queried;
            identityMap.put(identity, geoinfo);
            return geoinfo;
        }
    }

    public static final android.os.Parcelable.Creator<GeoInfo$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$$Parcelable>() {

        public GeoInfo$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$$Parcelable(GeoInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$$Parcelable[size];
        }
    };
    private GeoInfo geoInfo;

}
