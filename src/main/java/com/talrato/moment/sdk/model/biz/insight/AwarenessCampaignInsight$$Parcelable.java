/*
 * Parcels an AwarenessCampaignInsight by writing its identity number and then six metric fields,
 * three TypeCountList and three Values, each through its own parcel helper. One IdentityCollection
 * is passed through every nested call, so an object shared by several fields is written once and
 * restored as one shared instance. A repeated AwarenessCampaignInsight is written as its number
 * alone. read creates the instance with the no-argument constructor, registers it, then overwrites
 * each field with the value read from the parcel. writeToParcel and CREATOR each start a fresh
 * map, which limits identities to one top-level operation.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AwarenessCampaignInsight$$Parcelable implements Parcelable, ParcelWrapper<AwarenessCampaignInsight> {
    private AwarenessCampaignInsight awarenessCampaignInsight;

    public AwarenessCampaignInsight$$Parcelable(AwarenessCampaignInsight awarenessCampaignInsight) {
        this.awarenessCampaignInsight = awarenessCampaignInsight;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        AwarenessCampaignInsight$$Parcelable.write(this.awarenessCampaignInsight, parcel, flags, new IdentityCollection());
    }

    public static void write(AwarenessCampaignInsight awarenessCampaignInsight, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(awarenessCampaignInsight);
        // An object already in this map is written as its key only, and none of its six fields are
        // written again.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(awarenessCampaignInsight));
        // The wire order is typesOfImpression, profileClickThrough, reach, impressions,
        // typesOfReach, typesOfProfileClickThrough, which differs from the declaration order. read
        // must repeat it exactly, and a new field has to go in at the same position on both sides.
        Insight$TypeCountList$$Parcelable.write(awarenessCampaignInsight.typesOfImpression, parcel, flags, identityMap);
        Insight$Values$$Parcelable.write(awarenessCampaignInsight.profileClickThrough, parcel, flags, identityMap);
        Insight$Values$$Parcelable.write(awarenessCampaignInsight.reach, parcel, flags, identityMap);
        Insight$Values$$Parcelable.write(awarenessCampaignInsight.impressions, parcel, flags, identityMap);
        Insight$TypeCountList$$Parcelable.write(awarenessCampaignInsight.typesOfReach, parcel, flags, identityMap);
        Insight$TypeCountList$$Parcelable.write(awarenessCampaignInsight.typesOfProfileClickThrough, parcel, flags, identityMap);
    }

    public AwarenessCampaignInsight getParcel() {
        return this.awarenessCampaignInsight;
    }

    public static AwarenessCampaignInsight read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            // A key that has finished building in this map returns the existing instance, so
            // shared references stay shared after reading.
            return (AwarenessCampaignInsight) identityMap.get(identity);
        }
        // reserve a slot so that nested references to this instance can be detected
        int reservation = identityMap.reserve();
        // The default Values and TypeCountList objects made by this constructor are discarded as
        // the following lines assign the ones read from the parcel.
        AwarenessCampaignInsight awarenessCampaignInsight = new AwarenessCampaignInsight();
        identityMap.put(reservation, awarenessCampaignInsight);
        awarenessCampaignInsight.typesOfImpression = Insight$TypeCountList$$Parcelable.read(parcel, identityMap);
        awarenessCampaignInsight.profileClickThrough = Insight$Values$$Parcelable.read(parcel, identityMap);
        awarenessCampaignInsight.reach = Insight$Values$$Parcelable.read(parcel, identityMap);
        awarenessCampaignInsight.impressions = Insight$Values$$Parcelable.read(parcel, identityMap);
        awarenessCampaignInsight.typesOfReach = Insight$TypeCountList$$Parcelable.read(parcel, identityMap);
        awarenessCampaignInsight.typesOfProfileClickThrough = Insight$TypeCountList$$Parcelable.read(parcel, identityMap);
        identityMap.put(identity, awarenessCampaignInsight);
        return awarenessCampaignInsight;
    }

    public static final Creator<AwarenessCampaignInsight$$Parcelable> CREATOR = new Creator<AwarenessCampaignInsight$$Parcelable>() {
        public AwarenessCampaignInsight$$Parcelable createFromParcel(Parcel parcel) {
            return new AwarenessCampaignInsight$$Parcelable(AwarenessCampaignInsight$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public AwarenessCampaignInsight$$Parcelable[] newArray(int size) {
            return new AwarenessCampaignInsight$$Parcelable[size];
        }
    };
}
