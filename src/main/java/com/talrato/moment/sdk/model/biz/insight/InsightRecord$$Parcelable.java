/*
 * Writes and reads an InsightRecord through an Android Parcel. write puts an identity int followed
 * by the five string fields, and read rebuilds a record by taking them back in the same order. A
 * shared IdentityCollection, created anew by writeToParcel or createFromParcel, makes a record
 * seen twice in one pass travel only as its identity. On read, that identity resolves to the
 * instance built the first time.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InsightRecord$$Parcelable
    implements Parcelable, ParcelWrapper<InsightRecord>
{


    /**
     * Android looks up this static CREATOR to turn a parcel into the wrapper, and it starts a
     * fresh identity map for that read.
     */
    public static final Parcelable.Creator<InsightRecord$$Parcelable> CREATOR = new Parcelable.Creator<InsightRecord$$Parcelable>() {


        @Override
        public InsightRecord$$Parcelable createFromParcel(Parcel parcel) {
            return new InsightRecord$$Parcelable(InsightRecord$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public InsightRecord$$Parcelable[] newArray(int size) {
            return new InsightRecord$$Parcelable[size] ;
        }

    };
    private InsightRecord insightRecord;

    public InsightRecord$$Parcelable(InsightRecord insightRecord) {
        this.insightRecord = insightRecord;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(insightRecord, parcel, flags, new IdentityCollection());
    }

    public static void write(InsightRecord insightRecord, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means the record has not been written in this pass, so its fields must follow.
        int identity = identityMap.getKey(insightRecord);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // The new key goes first so read can decide whether fields follow it.
            parcel.writeInt(identityMap.put(insightRecord));
            // The order here is campaignId, placeId, action, googleType, userId, and the reads
            // below must keep it exactly; Parcel strings have no names, so a swapped pair would
            // silently land in the wrong fields.
            parcel.writeString(insightRecord.campaignId);
            parcel.writeString(insightRecord.placeId);
            parcel.writeString(insightRecord.action);
            parcel.writeString(insightRecord.googleType);
            parcel.writeString(insightRecord.userId);
        }
    }

    @Override
    public InsightRecord getParcel() {
        return insightRecord;
    }

    public static InsightRecord read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A present key that is still reserved marks an instance loop, and read refuses to
                // continue.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((InsightRecord)identityMap.get(identity));
        } else {
            // The record is registered under a reserved key before its strings are read, and only
            // afterwards under the identity taken from the parcel.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.InsightRecord insightRecord0 = new com.talrato.moment.sdk.model.biz.insight.InsightRecord();
            identityMap.put(key0, insightRecord0);
            // Same order as write: campaignId, placeId, action, googleType, userId.
            insightRecord0.campaignId = parcel.readString();
            insightRecord0.placeId = parcel.readString();
            insightRecord0.action = parcel.readString();
            insightRecord0.googleType = parcel.readString();
            insightRecord0.userId = parcel.readString();
            identityMap.put(identity, insightRecord0);
            return insightRecord0;
        }
    }

}
