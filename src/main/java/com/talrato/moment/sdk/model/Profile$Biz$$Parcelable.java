/*
 * Moves a Profile's Biz record through a Parcel as four strings, after an identity key that lets
 * one shared instance be written once. Profile's wrapper calls write and read with its own
 * IdentityCollection. CREATOR and writeToParcel use a new one for each pass.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Profile.Biz;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$Biz$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<Biz> {
    private Biz biz;

    public Profile$Biz$$Parcelable(Biz biz) {
        this.biz = biz;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(biz, parcel, flags, new IdentityCollection());
    }

    /**
     * A Biz already in identityMap is written as its key only. Otherwise the new key and then the
     * four strings follow.
     */
    public static void write(Biz biz, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(biz);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(biz));
            // The parcel order is web, cType, id, email, which is not the declaration order. Read
            // must match it field for field, or the values land in the wrong fields.
            parcel.writeString(biz.web);
            parcel.writeString(biz.cType);
            parcel.writeString(biz.id);
            parcel.writeString(biz.email);
        }
    }

    @Override
    public Biz getParcel() {
        return biz;
    }

    public static final Parcelable.Creator<Profile$Biz$$Parcelable> CREATOR = new Parcelable.Creator<Profile$Biz$$Parcelable>() {
        @Override
        public Profile$Biz$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$Biz$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$Biz$$Parcelable[] newArray(int size) {
            return new Profile$Biz$$Parcelable[size];
        }
    };

    /**
     * The identity key comes first. A known key returns the Biz already built in this pass, and a
     * reserved one means a cycle, so the read throws.
     */
    public static Biz read(Parcel parcel, IdentityCollection identityMap) {
        Biz biz;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Biz) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        biz = new Biz();
        // Registering the empty Biz before its strings are read keeps the numbering consistent
        // with the writer.
        identityMap.put(key, biz);
        biz.web = parcel.readString();
        biz.cType = parcel.readString();
        biz.id = parcel.readString();
        biz.email = parcel.readString();
        identityMap.put(identity, biz);
        return biz;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
