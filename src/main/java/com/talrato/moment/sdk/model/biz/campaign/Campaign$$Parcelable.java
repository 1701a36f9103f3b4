/*
 * Flattens a Campaign into an Android Parcel and rebuilds it through the Parceler runtime.
 * writeToParcel and the CREATOR each start a fresh IdentityCollection. The static write and read
 * pass that collection down to the nested area, schedule, spend, place and budget converters, so
 * an instance reached twice is written once and read back as the same object. Each instance is
 * preceded by an int key, and read must consume the fields in exactly the order write emits them.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.Place$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Campaign$$Parcelable
    implements Parcelable, ParcelWrapper<Campaign>
{

    public Campaign$$Parcelable(Campaign campaign)
    {
        campaign$$0 = campaign;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public Campaign getParcel()
    {
        return campaign$$0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        write(campaign$$0, parcel, i, new IdentityCollection());
    }

    public static void write(Campaign campaign, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // getKey gives -1 for an instance not yet written in this pass. Any other value is the key
        // it got earlier, so only that key is written, as a back-reference.
        int j = identityMap.getKey(campaign);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // On first sight, put registers the instance and returns its new key. The key is
            // written before the fields so read can register the object before it reads the
            // children.
            parcel.writeInt(identityMap.put(campaign));
            // This field order is the wire format. read consumes area, schedule, spend, name, id,
            // place, type, status and budget in this same sequence, so any change must be made on
            // both sides.
            CampaignArea$$Parcelable.write(campaign.area, parcel, i, identityMap);
            Campaign$Schedule$$Parcelable.write(campaign.schedule, parcel, i, identityMap);
            Campaign$Spend$$Parcelable.write(campaign.spend, parcel, i, identityMap);
            parcel.writeString(campaign.name);
            parcel.writeString(campaign.id);
            Place$$Parcelable.write(campaign.place, parcel, i, identityMap);
            parcel.writeString(campaign.type);
            parcel.writeInt(campaign.status);
            Campaign$Budget$$Parcelable.write(campaign.budget, parcel, i, identityMap);
        }
    }

    public static Campaign read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        // A known key is a back-reference. If that key is still reserved, the object is still
        // being built, which means a cycle the reader cannot resolve.
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Campaign)identityMap.get(i);
        } else
        {
            // The slot is reserved and filled before the nested fields are read, so children that
            // point back to this campaign get this same instance.
            int j = identityMap.reserve();
            Campaign campaign = new Campaign();
            identityMap.put(j, campaign);
            campaign.area = CampaignArea$$Parcelable.read(parcel, identityMap);
            campaign.schedule = Campaign$Schedule$$Parcelable.read(parcel, identityMap);
            campaign.spend = Campaign$Spend$$Parcelable.read(parcel, identityMap);
            campaign.name = parcel.readString();
            campaign.id = parcel.readString();
            campaign.place = Place$$Parcelable.read(parcel, identityMap);
            campaign.type = parcel.readString();
            campaign.status = parcel.readInt();
            campaign.budget = Campaign$Budget$$Parcelable.read(parcel, identityMap);
            // Registers the finished campaign under the key read from the stream, so later
            // back-references with that key resolve to it.
            identityMap.put(i, campaign);
            return campaign;
        }
    }

    public static final Parcelable.Creator<Campaign$$Parcelable> CREATOR = new android.os.Parcelable.Creator() {


		@Override
		public Object createFromParcel(Parcel parcel) {
		    return readParcelable(parcel);
		}

		@Override
		public Object[] newArray(int size) {
		    return newParcelableArray(size);
		}

		public Campaign$$Parcelable readParcelable(Parcel parcel)
		{
			// Each top-level read gets a new IdentityCollection, so instances are shared only
			// within one parcel.
			return new Campaign$$Parcelable(read(parcel, new IdentityCollection()));
		}

		public Campaign$$Parcelable[] newParcelableArray(int size)
		{
			return new Campaign$$Parcelable[size];
		}
    };
    private Campaign campaign$$0;

}
