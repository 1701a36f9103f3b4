/*
 * Writes and reads GeoInfo.Attributes as two int flags behind an identity key. A first occurrence
 * in a pass writes a fresh key plus its fields, and a repeat writes only the old key. The write
 * order is the notification flag, then the collected flag, and read takes them in the same order.
 * Swapping the order on one side only would silently swap the two values.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.GeoInfo.Attributes;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoInfo$Attributes$$Parcelable
    implements Parcelable, ParcelWrapper<Attributes>
{

    public GeoInfo$Attributes$$Parcelable(Attributes value)
    {
        attributes = value;
    }

    public int describeContents()
    {
        return 0;
    }

    public Attributes getParcel()
    {
        return attributes;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(attributes, parcel, flags, new IdentityCollection());
    }

    public static void write(Attributes value, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for an object not yet written in this pass; an object already written
        // emits only its key.
        int key = identityMap.getKey(value);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(value));
            // true becomes 1 and false becomes 0.
            int notifEnabled;
            if(value.isNotifEnabled)
                notifEnabled = 1;
            else
                notifEnabled = 0;
            parcel.writeInt(notifEnabled);
            int collected;
            if(value.isCollected)
                collected = 1;
            else
                collected = 0;
            parcel.writeInt(collected);
        }
    }

    public static Attributes read(Parcel parcel, IdentityCollection identityMap)
    {
        // Returns the earlier instance for a known key. A key that is only reserved signals a
        // reference loop and throws ParcelerRuntimeException.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (Attributes)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            Attributes value = new Attributes();
            // The object is registered before its flags are filled, then again under the key read
            // from the parcel.
            identityMap.put(reservation, value);
            boolean notifEnabled;
            boolean collected;
            // Only an int of exactly 1 reads as true, so any other value gives false.
            if(parcel.readInt() == 1)
                notifEnabled = true;
            else
                notifEnabled = false;
            value.isNotifEnabled = notifEnabled;
            if(parcel.readInt() == 1)
                collected = true;
            else
                collected = false;
            value.isCollected = collected;
            identityMap.put(identity, value);
            return value;
        }
    }

    public static final android.os.Parcelable.Creator<GeoInfo$Attributes$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$Attributes$$Parcelable>() {

        public GeoInfo$Attributes$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$Attributes$$Parcelable(GeoInfo$Attributes$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$Attributes$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$Attributes$$Parcelable[size];
        }
    };
    private Attributes attributes;

}
