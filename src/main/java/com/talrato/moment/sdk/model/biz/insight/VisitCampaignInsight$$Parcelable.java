/*
 * Sends a VisitCampaignInsight through an Android Parcel as an identity int followed by its four
 * Values lists, each handled by Insight$Values$$Parcelable with the same IdentityCollection. That
 * shared map lets a list referenced by two fields travel once and come back shared. It also makes
 * a repeated reference to the whole insight travel as its identity alone. writeToParcel and
 * createFromParcel each create a new map, so numbering restarts for every parcel, and read must
 * consume values in exactly the order write produced them.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class VisitCampaignInsight$$Parcelable
    implements Parcelable, ParcelWrapper<VisitCampaignInsight>
{


    /**
     * Android resolves this static CREATOR by name to rebuild the wrapper, with a fresh identity
     * map for the single read.
     */
    public static final Parcelable.Creator<VisitCampaignInsight$$Parcelable> CREATOR = new Parcelable.Creator<VisitCampaignInsight$$Parcelable>() {


        @Override
        public VisitCampaignInsight$$Parcelable createFromParcel(Parcel parcel) {
            return new VisitCampaignInsight$$Parcelable(VisitCampaignInsight$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public VisitCampaignInsight$$Parcelable[] newArray(int size) {
            return new VisitCampaignInsight$$Parcelable[size] ;
        }

    };
    private VisitCampaignInsight visitCampaignInsight;

    public VisitCampaignInsight$$Parcelable(VisitCampaignInsight visitCampaignInsight) {
        this.visitCampaignInsight = visitCampaignInsight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(visitCampaignInsight, parcel, flags, new IdentityCollection());
    }

    public static void write(VisitCampaignInsight visitCampaignInsight, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 when this insight has not been written in the current pass.
        int identity = identityMap.getKey(visitCampaignInsight);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // The new key is written before the lists so read can register the insight before it
            // reads them.
            parcel.writeInt(identityMap.put(visitCampaignInsight));
            // The order is storeVisits, callToActions, geoInfoFollowers, geoinfoVisits, not the
            // declaration order. For example, if geoinfoVisits is the same Values as storeVisits,
            // the last write emits only that list's identity, and read hands back the list built
            // first.
            Insight$Values$$Parcelable.write(visitCampaignInsight.storeVisits, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(visitCampaignInsight.callToActions, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(visitCampaignInsight.geoInfoFollowers, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(visitCampaignInsight.geoinfoVisits, parcel, flags, identityMap);
        }
    }

    @Override
    public VisitCampaignInsight getParcel() {
        return visitCampaignInsight;
    }

    public static VisitCampaignInsight read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A key that is still reserved means an instance loop, and the read cannot
                // continue.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((VisitCampaignInsight)identityMap.get(identity));
        } else {
            // The insight is registered under a reserved key before the nested list reads share
            // identityMap.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.VisitCampaignInsight visitCampaignInsight0 = new com.talrato.moment.sdk.model.biz.insight.VisitCampaignInsight();
            identityMap.put(key0, visitCampaignInsight0);
            // Same order as write: storeVisits, callToActions, geoInfoFollowers, geoinfoVisits.
            visitCampaignInsight0.storeVisits = Insight$Values$$Parcelable.read(parcel, identityMap);
            visitCampaignInsight0.callToActions = Insight$Values$$Parcelable.read(parcel, identityMap);
            visitCampaignInsight0.geoInfoFollowers = Insight$Values$$Parcelable.read(parcel, identityMap);
            visitCampaignInsight0.geoinfoVisits = Insight$Values$$Parcelable.read(parcel, identityMap);
            // Mapping the parcel's identity last lets later repeats of it in this pass return this
            // object.
            identityMap.put(identity, visitCampaignInsight0);
            return visitCampaignInsight0;
        }
    }

}
