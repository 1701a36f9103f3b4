/*
 * Moves a Bidding across an Android Parcel. The CREATOR and writeToParcel each start a fresh
 * IdentityCollection and pass it to the static read or write, which share it for that one pass.
 * Each instance is written as an identity int followed by its four doubles, and read must take
 * them back in the same order.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;

public class Bidding$$Parcelable implements Parcelable, ParcelWrapper<Bidding> {
    private Bidding bidding;
    public static final Parcelable.Creator<Bidding$$Parcelable> CREATOR = new Parcelable.Creator<Bidding$$Parcelable>() {
        public Bidding$$Parcelable createFromParcel(Parcel parcel) {
            return new Bidding$$Parcelable(Bidding$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Bidding$$Parcelable[] newArray(int size) {
            return new Bidding$$Parcelable[size];
        }
    };

    public Bidding$$Parcelable(Bidding bidding) {
        this.bidding = bidding;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.bidding, parcel, flags, new IdentityCollection());
    }

    public static void write(Bidding bidding, Parcel parcel, int flags, IdentityCollection identitySet) {
        // an already written instance is stored only as its identity
        int identity = identitySet.getKey(bidding);
        // getKey gives -1 for an instance not yet seen in this pass.
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new identity goes first so that read can key the object on it.
            parcel.writeInt(identitySet.put(bidding));
            // This order must match read: average, strong, min, then minBudget.
            parcel.writeDouble(bidding.average);
            parcel.writeDouble(bidding.strong);
            parcel.writeDouble(bidding.min);
            parcel.writeDouble(bidding.minBudget);
        }
    }

    public Bidding getParcel() {
        return this.bidding;
    }

    public static Bidding read(Parcel parcel, IdentityCollection identitySet) {
        int id = parcel.readInt();
        if(identitySet.containsKey(id)) {
            if(identitySet.isReserved(id)) {
                // A reserved id means that instance is still being built, so it cannot be returned
                // yet.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                Bidding existing = (Bidding)identitySet.get(id);
                return existing;
            }
        } else {
            int localId = identitySet.reserve();
            Bidding bidding = new Bidding();
            identitySet.put(localId, bidding);
            bidding.average = parcel.readDouble();
            bidding.strong = parcel.readDouble();
            bidding.min = parcel.readDouble();
            bidding.minBudget = parcel.readDouble();
            // Storing the object under the parcel's id makes later occurrences of that id in the
            // same pass return this one object.
            identitySet.put(id, bidding);
            return bidding;
        }
    }
}
