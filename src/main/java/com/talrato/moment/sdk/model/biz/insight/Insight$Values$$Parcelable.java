/*
 * Passes an Insight.Values through an Android Parcel as an identity int for each instance. write
 * looks the instance up in the shared IdentityCollection and writes either its existing key or a
 * newly assigned one. read turns the int back into an instance, reusing the one already built for
 * that key in this pass. ProfileInsight$$Parcelable and VisitCampaignInsight$$Parcelable call
 * these static methods directly, so one map spans a whole parent object.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Insight$Values$$Parcelable
    implements Parcelable, ParcelWrapper<Insight.Values>
{


    /**
     * Android uses this CREATOR to rebuild the wrapper, and it starts an identity map of its own
     * for that single read.
     */
    public static final Parcelable.Creator<Insight$Values$$Parcelable> CREATOR = new Parcelable.Creator<Insight$Values$$Parcelable>() {


        @Override
        public Insight$Values$$Parcelable createFromParcel(Parcel parcel) {
            return new Insight$Values$$Parcelable(Insight$Values$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Insight$Values$$Parcelable[] newArray(int size) {
            return new Insight$Values$$Parcelable[size] ;
        }

    };
    private Insight.Values values;

    public Insight$Values$$Parcelable(Insight.Values values) {
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(values, parcel, flags, new IdentityCollection());
    }

    public static void write(Insight.Values values, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 from getKey marks a first occurrence in this pass.
        int identity = identityMap.getKey(values);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // put assigns the key, and that key is what read receives for this instance.
            parcel.writeInt(identityMap.put(values));
        }
    }

    @Override
    public Insight.Values getParcel() {
        return values;
    }

    public static Insight.Values read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A reserved but still-present key signals an instance loop, and the read stops
                // here.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Insight.Values)identityMap.get(identity));
        } else {
            // Registering under a reserved key and then under the parcel's identity lets a later
            // repeat of that identity resolve to this same object.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.Insight.Values values0 = new com.talrato.moment.sdk.model.biz.insight.Insight.Values();
            identityMap.put(key0, values0);
            identityMap.put(identity, values0);
            return values0;
        }
    }

}
