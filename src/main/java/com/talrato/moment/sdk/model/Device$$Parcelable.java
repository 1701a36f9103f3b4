/*
 * Wraps a Device for Android parcels as an instance id followed by six strings: id, platform,
 * installer, model, token and version. Device has only an all-argument constructor, so read
 * collects every string before building the object. The IdentityCollection passed from
 * writeToParcel or CREATOR lets a repeated instance within one parcel travel as its id alone.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Device$$Parcelable
    implements Parcelable, ParcelWrapper<Device>
{

    private Device device$$0;

    /**
     * Android looks up this field by name to recreate the wrapper; each call starts a new identity
     * map.
     */
    public static final Parcelable.Creator<Device$$Parcelable> CREATOR = new Parcelable.Creator<Device$$Parcelable>()
    {

        @Override
        public Device$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Device$$Parcelable(Device$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Device$$Parcelable[] newArray(int size)
        {
            return new Device$$Parcelable[size];
        }
    };

    public Device$$Parcelable(Device device)
    {
        device$$0 = device;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(device$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Device Device, Parcel parcel, int i, IdentityCollection objectNumberMap)
    {
        // -1 means not yet written in this parcel; otherwise the earlier id alone stands for the
        // whole device.
        int i1 = objectNumberMap.getKey(Device);
        if(i1 != -1)
        {
            parcel.writeInt(i1);
        } else
        {
            // put hands out the next id, written ahead of the fields so read can register the
            // device under it.
            parcel.writeInt(objectNumberMap.put(Device));
            parcel.writeString(Device.id);
            parcel.writeString(Device.platform);
            parcel.writeString(Device.installer);
            parcel.writeString(Device.model);
            parcel.writeString(Device.token);
            parcel.writeString(Device.version);
        }
    }

    @Override
    public Device getParcel()
    {
        return device$$0;
    }

    public static Device read(Parcel parcel, IdentityCollection objectNumberMap)
    {
        int i = parcel.readInt();
        // A known id returns the device already built, while a slot that is only reserved means a
        // loop.
        if(objectNumberMap.containsKey(i))
        {
            if(objectNumberMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Device)objectNumberMap.get(i);
        } else
        {
            // The slot stays reserved while the strings are read, since the device cannot exist
            // until the constructor has all six values in write's order.
            int id = objectNumberMap.reserve();
            Device device;
            String idString = parcel.readString();
            String platform = parcel.readString();
            String installer = parcel.readString();
            String model = parcel.readString();
            String token = parcel.readString();
            String version = parcel.readString();
            device = new Device(idString, platform, installer, model, token, version);
            objectNumberMap.put(id, device);
            objectNumberMap.put(i, device);
            return device;
        }
    }

}
