/*
 * Puts a BizCollection through a Parcel: an identity key, the bizUser through User's own wrapper,
 * then the count. The same IdentityCollection is passed down, so the User's key continues this
 * pass's numbering and a User already written elsewhere in the graph is stored as a key only. read
 * mirrors write and rebuilds shared references as single instances.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Profile.BizCollection;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$BizCollection$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<BizCollection> {
    private BizCollection bizCollection;

    public Profile$BizCollection$$Parcelable(BizCollection bizCollection) {
        this.bizCollection = bizCollection;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(bizCollection, parcel, flags, new IdentityCollection());
    }

    /**
     * A BizCollection already seen in this pass is written as its key alone. A new one gets a key,
     * then its fields.
     */
    public static void write(BizCollection bizCollection, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(bizCollection);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(bizCollection));
            // bizUser is written before count, and read consumes them in the same order. Swapping
            // either side would make the int be read as the start of a User.
            User$$Parcelable.write(bizCollection.bizUser, parcel, flags, identityMap);
            parcel.writeInt(bizCollection.count);
        }
    }

    @Override
    public BizCollection getParcel() {
        return bizCollection;
    }

    public static final Parcelable.Creator<Profile$BizCollection$$Parcelable> CREATOR = new Parcelable.Creator<Profile$BizCollection$$Parcelable>() {
        @Override
        public Profile$BizCollection$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$BizCollection$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$BizCollection$$Parcelable[] newArray(int size) {
            return new Profile$BizCollection$$Parcelable[size];
        }
    };

    /**
     * A known key returns the existing instance. A reserved key means the collection is still
     * being built, and the read throws.
     */
    public static BizCollection read(Parcel parcel, IdentityCollection identityMap) {
        BizCollection bizCollection;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (BizCollection) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        bizCollection = new BizCollection();
        // The collection is registered before User's read runs, so a User that points back to it
        // gets this instance.
        identityMap.put(key, bizCollection);
        // User's read advances the parcel past the whole User before count is read.
        bizCollection.bizUser = User$$Parcelable.read(parcel, identityMap);
        bizCollection.count = parcel.readInt();
        identityMap.put(identity, bizCollection);
        return bizCollection;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
