/*
 * Writes a Campaign.Budget into a Parcel and reads it back, either on its own or nested inside a
 * Campaign's parcel. The static write and read share an IdentityCollection with their caller. A
 * budget already seen gets just its int key, and a new one gets a key followed by total, currency,
 * type and bid. read mirrors that order and returns the already-read instance for a repeated key.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Campaign$Budget$$Parcelable
    implements Parcelable, ParcelWrapper<Campaign.Budget>
{

    public Campaign$Budget$$Parcelable(Campaign.Budget budget)
    {
        budget$$0 = budget;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Campaign.Budget getParcel()
    {
        return budget$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(budget$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Campaign.Budget budget, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // -1 means this budget has not yet been written with this identity map.
        int j = identityMap.getKey(budget);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // The doubles and strings below must be read back in the same order: total, currency,
            // type, bid.
            parcel.writeInt(identityMap.put(budget));
            parcel.writeDouble(budget.total);
            parcel.writeString(budget.currency);
            parcel.writeString(budget.type);
            parcel.writeDouble(budget.bid);
        }
    }

    public static Campaign.Budget read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            // A reserved key means this budget is still being built, so a reference to it cannot
            // be satisfied.
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Campaign.Budget)identityMap.get(i);
        } else
        {
            // The slot is reserved and then filled right away, before the fields are read, which
            // matches how the key was assigned on write.
            int j = identityMap.reserve();
            Campaign.Budget budget = new Campaign.Budget();
            identityMap.put(j, budget);
            budget.total = parcel.readDouble();
            budget.currency = parcel.readString();
            budget.type = parcel.readString();
            budget.bid = parcel.readDouble();
            // Binds the stream's key to the finished budget for later back-references.
            identityMap.put(i, budget);
            return budget;
        }
    }

    public static final Parcelable.Creator<Campaign$Budget$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


		@Override
		public Object createFromParcel(Parcel parcel) {
		    return readParcelable(parcel);
		}

		@Override
		public Object[] newArray(int size) {
		    return newParcelableArray(size);
		}

		public Campaign$Budget$$Parcelable readParcelable(Parcel parcel)
		{
			return new Campaign$Budget$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public Campaign$Budget$$Parcelable[] newParcelableArray(int size)
		{
			return new Campaign$Budget$$Parcelable[size];
		}
    };
    private Campaign.Budget budget$$0;

}
