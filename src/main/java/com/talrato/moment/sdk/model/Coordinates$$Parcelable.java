/*
 * Wraps a Coordinates for Android parcels, writing an instance id, then the ISO code string, then
 * the LatLng as a nested Parcelable. The IdentityCollection passed from writeToParcel or CREATOR
 * into the static write and read makes an instance seen again within one parcel travel as its id
 * alone.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Coordinates$$Parcelable
    implements Parcelable, ParcelWrapper<Coordinates>
{

    private Coordinates coordinates$$0;

    /**
     * Android rebuilds the wrapper through this static field; each call starts with an empty
     * identity map.
     */
    public static final Parcelable.Creator<Coordinates$$Parcelable> CREATOR = new Parcelable.Creator<Coordinates$$Parcelable>()
    {

        @Override
        public Coordinates$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Coordinates$$Parcelable(Coordinates$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Coordinates$$Parcelable[] newArray(int size)
        {
            return new Coordinates$$Parcelable[size];
        }
    };

    public Coordinates$$Parcelable(Coordinates coordinates)
    {
        this.coordinates$$0 = coordinates;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(coordinates$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Coordinates object, Parcel parcel, int i, IdentityCollection objectNumberMap)
    {
        // A key other than -1 means this instance was already written in the same parcel, so only
        // its id is emitted.
        int i1 = objectNumberMap.getKey(object);
        if(i1 != -1)
            parcel.writeInt(i1);
        else
        {
            parcel.writeInt(objectNumberMap.put(object));
            parcel.writeString(object.isoCode);
            // writeParcelable records the LatLng class name, which readParcelable later resolves
            // with this class's loader.
            parcel.writeParcelable(object.position, i);
        }
    }

    @Override
    public Coordinates getParcel()
    {
        return coordinates$$0;
    }

    public static Coordinates read(Parcel parcel, IdentityCollection objectNumberMap)
    {
        int parcelID = parcel.readInt();
        // A known id returns the instance already built, or, if its slot is only reserved, signals
        // a reference back into an object still being built.
        if(objectNumberMap.containsKey(parcelID))
        {
            if(objectNumberMap.isReserved(parcelID))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Coordinates)objectNumberMap.get(parcelID);
            }
        } else
        {
            int id = objectNumberMap.reserve();
            Coordinates object = new Coordinates();
            objectNumberMap.put(id, object);
            // Reads follow write's order: ISO code first, then position.
            object.isoCode = parcel.readString();
            object.position = (LatLng)parcel.readParcelable(Coordinates$$Parcelable.class.getClassLoader());
            objectNumberMap.put(parcelID, object);
            return object;
        }
    }

}
