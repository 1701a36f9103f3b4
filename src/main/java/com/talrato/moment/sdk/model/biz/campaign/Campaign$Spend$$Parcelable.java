/*
 * Parcels a Campaign.Spend, whose only state is two doubles, average then total. write emits an
 * identity key first and writes the fields only on first sight. read either returns the instance
 * already bound to that key, or builds a new Spend, binds it and reads the doubles in the same
 * order.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Campaign$Spend$$Parcelable
    implements Parcelable, ParcelWrapper<Campaign.Spend>
{

    public Campaign$Spend$$Parcelable(Campaign.Spend spend)
    {
        spend$$0 = spend;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Campaign.Spend getParcel()
    {
        return spend$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(spend$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Campaign.Spend spend, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // Spend holds no references of its own, but this key check still lets two campaigns that
        // share one Spend object write it only once.
        int j = identityMap.getKey(spend);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // average comes before total; changing the order on one side only would silently swap
            // the two values on read.
            parcel.writeInt(identityMap.put(spend));
            parcel.writeDouble(spend.average);
            parcel.writeDouble(spend.total);
        }
    }

    public static Campaign.Spend read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            // Reached only when the key is known but its object is not yet finished.
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Campaign.Spend)identityMap.get(i);
        } else
        {
            // Reserving and then putting binds a fresh Spend before its fields are read.
            int j = identityMap.reserve();
            Campaign.Spend spend = new Campaign.Spend();
            identityMap.put(j, spend);
            spend.average = parcel.readDouble();
            spend.total = parcel.readDouble();
            identityMap.put(i, spend);
            return spend;
        }
    }

    public static final Parcelable.Creator<Campaign$Spend$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


		@Override
		public Object createFromParcel(Parcel parcel) {
		    return readParcelable(parcel);
		}

		@Override
		public Object[] newArray(int size) {
		    return newParcelableArray(size);
		}

		public Campaign$Spend$$Parcelable readParcelable(Parcel parcel)
		{
			// A new IdentityCollection for each top-level read keeps keys from carrying over
			// between parcels.
			return new Campaign$Spend$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public Campaign$Spend$$Parcelable[] newParcelableArray(int size)
		{
			return new Campaign$Spend$$Parcelable[size];
		}
    };
    private Campaign.Spend spend$$0;

}
