/*
 * Writes a CampaignArea into a Parcel and reads it back, either on its own or as the first nested
 * object inside a Campaign's parcel. On the first visit write sends an identity key and then
 * latitude, radius and longitude; after that it sends only the key. read binds a new area to its
 * key before filling those three values in the same order, and returns the existing object for a
 * key it has already bound.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CampaignArea$$Parcelable
    implements Parcelable, ParcelWrapper<CampaignArea>
{

    public CampaignArea$$Parcelable(CampaignArea campaignarea)
    {
        campaignArea$$0 = campaignarea;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public CampaignArea getParcel()
    {
        return campaignArea$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(campaignArea$$0, parcel, i, new IdentityCollection());
    }

    public static void write(CampaignArea campaignarea, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // getKey returns -1 until this area has been put into the map during the current write.
        int j = identityMap.getKey(campaignarea);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(campaignarea));
            // The radius sits between the two doubles, so read must call readDouble, readInt and
            // readDouble in that order or every later value is misaligned.
            parcel.writeDouble(campaignarea.latitude);
            parcel.writeInt(campaignarea.radius);
            parcel.writeDouble(campaignarea.longitude);
        }
    }

    public static CampaignArea read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        if(identityMap.containsKey(i))
        {
            // The key is known but still reserved, so the area has not finished reading.
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (CampaignArea)identityMap.get(i);
        } else
        {
            int j = identityMap.reserve();
            CampaignArea campaignarea = new CampaignArea();
            identityMap.put(j, campaignarea);
            campaignarea.latitude = parcel.readDouble();
            campaignarea.radius = parcel.readInt();
            campaignarea.longitude = parcel.readDouble();
            // Binds the stream's key to the completed area.
            identityMap.put(i, campaignarea);
            return campaignarea;
        }
    }

    public static final Parcelable.Creator<CampaignArea$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


		@Override
		public Object createFromParcel(Parcel parcel) {
		    return readParcelable(parcel);
		}

		@Override
		public Object[] newArray(int size) {
		    return newParcelableArray(size);
		}

		public CampaignArea$$Parcelable readParcelable(Parcel parcel)
		{
			// Each createFromParcel starts a fresh identity map.
			return new CampaignArea$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public CampaignArea$$Parcelable[] newParcelableArray(int size)
		{
			return new CampaignArea$$Parcelable[size];
		}
    };
    private CampaignArea campaignArea$$0;

}
