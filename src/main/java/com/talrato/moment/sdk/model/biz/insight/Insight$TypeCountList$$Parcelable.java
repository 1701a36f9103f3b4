/*
 * Carries an Insight.TypeCountList through an Android Parcel with the identity scheme used by the
 * other wrappers in this package. write puts one identity int for each instance. read maps that
 * int back to the instance already built in this pass when the int has been seen, and otherwise to
 * a newly constructed TypeCountList registered under it. Both directions share an
 * IdentityCollection that writeToParcel or createFromParcel creates anew for each top-level call,
 * so numbering starts over for every parcel.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Insight$TypeCountList$$Parcelable
    implements Parcelable, ParcelWrapper<Insight.TypeCountList>
{


    /**
     * Android looks for this static field by the name CREATOR to turn a parcel back into the
     * wrapper.
     */
    public static final Parcelable.Creator<Insight$TypeCountList$$Parcelable> CREATOR = new Parcelable.Creator<Insight$TypeCountList$$Parcelable>() {


        @Override
        public Insight$TypeCountList$$Parcelable createFromParcel(Parcel parcel) {
            return new Insight$TypeCountList$$Parcelable(Insight$TypeCountList$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Insight$TypeCountList$$Parcelable[] newArray(int size) {
            // Only allocates the array; every slot starts as null.
            return new Insight$TypeCountList$$Parcelable[size] ;
        }

    };
    private Insight.TypeCountList typeCountList;

    public Insight$TypeCountList$$Parcelable(Insight.TypeCountList typeCountList) {
        this.typeCountList = typeCountList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(typeCountList, parcel, flags, new IdentityCollection());
    }

    public static void write(Insight.TypeCountList typeCountList, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A result of -1 means this instance has not been written in the current pass.
        int identity = identityMap.getKey(typeCountList);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // The key that put returns is the int that read will later take as identity.
            parcel.writeInt(identityMap.put(typeCountList));
        }
    }

    @Override
    public Insight.TypeCountList getParcel() {
        return typeCountList;
    }

    public static Insight.TypeCountList read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is present but still reserved means the instance is still being built
            // further up the same read, so the read stops with an exception instead of returning a
            // half-built object.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Insight.TypeCountList)identityMap.get(identity));
        } else {
            // The new list goes in under a reserved key first and then under the identity from the
            // parcel, so later repeats of that identity in the same pass give back this same
            // object.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.Insight.TypeCountList typeCountList0 = new com.talrato.moment.sdk.model.biz.insight.Insight.TypeCountList();
            identityMap.put(key0, typeCountList0);
            identityMap.put(identity, typeCountList0);
            return typeCountList0;
        }
    }

}
