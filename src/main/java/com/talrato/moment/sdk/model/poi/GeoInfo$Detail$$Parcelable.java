/*
 * Wraps GeoInfo.Detail for parceling by writing an identity key followed by a body that
 * GeoDetailParcelConverter produces. The converter alone defines the layout of that body.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.converter.GeoDetailParcelConverter;
import com.talrato.moment.sdk.model.poi.GeoInfo.Detail;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel wrapper for Detail. The body is written and read by GeoDetailParcelConverter, so
 * fromParcel must consume exactly what toParcel produces.
 */
public class GeoInfo$Detail$$Parcelable
    implements Parcelable, ParcelWrapper<Detail>
{

    public GeoInfo$Detail$$Parcelable(Detail value)
    {
        detail = value;
    }

    public int describeContents()
    {
        return 0;
    }

    public Detail getParcel()
    {
        return detail;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(detail, parcel, flags, new IdentityCollection());
    }

    public static void write(Detail value, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // An object already written in this pass writes only its key. A first occurrence writes a
        // new key and then hands the object to a fresh converter.
        int key = identityMap.getKey(value);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(value));
            (new GeoDetailParcelConverter()).toParcel(value, parcel);
        }
    }

    public static Detail read(Parcel parcel, IdentityCollection identityMap)
    {
        // For an unseen key, the converter builds the whole Detail before anything enters the map,
        // so no slot is reserved first. The object is registered under the parcel key only once it
        // is complete. A key that is present but still reserved throws ParcelerRuntimeException.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Detail)identityMap.get(identity);
            }
        } else
        {
            Detail value = (new GeoDetailParcelConverter()).fromParcel(parcel);
            identityMap.put(identity, value);
            return value;
        }
    }

    /**
     * Each createFromParcel uses a new IdentityCollection, so keys from one top-level read never
     * resolve against another.
     */
    public static final android.os.Parcelable.Creator<GeoInfo$Detail$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$Detail$$Parcelable>() {

        public GeoInfo$Detail$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$Detail$$Parcelable(GeoInfo$Detail$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$Detail$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$Detail$$Parcelable[size];
        }
    };
    private Detail detail;

}
