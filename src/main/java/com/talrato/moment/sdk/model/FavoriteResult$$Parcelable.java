/*
 * Parcels a FavoriteResult as an identity key followed by count, id and the favorite flag, and
 * reads them back in that same order. A FavoriteResult already seen in the current pass is written
 * as its key alone and read back as the same instance. The field order in write and read must
 * therefore stay aligned.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FavoriteResult$$Parcelable implements Parcelable, ParcelWrapper<FavoriteResult> {
    private FavoriteResult favoriteResult;

    public FavoriteResult$$Parcelable(FavoriteResult favoriteResult) {
        this.favoriteResult = favoriteResult;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(favoriteResult, parcel, flags, new IdentityCollection());
    }

    public static void write(FavoriteResult favoriteResult, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(favoriteResult);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(favoriteResult));
        parcel.writeInt(favoriteResult.count);
        parcel.writeString(favoriteResult.id);
        // The flag is stored as 1 or 0; read treats only 1 as true.
        parcel.writeInt(favoriteResult.isFavorite ? 1 : 0);
    }

    public FavoriteResult getParcel() {
        return this.favoriteResult;
    }

    public static FavoriteResult read(Parcel parcel, IdentityCollection identityMap) {
        int _id = parcel.readInt();
        if (identityMap.containsKey(_id)) {
            // A key that is reserved but not yet filled means a reference to an object still being
            // built, which stops reading with an exception.
            if (identityMap.isReserved(_id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (FavoriteResult) identityMap.get(_id);
            }
        } else {
            // The instance is registered under a reserved key before its fields are read, then
            // stored under the parcel's key once complete.
            int key = identityMap.reserve();
            FavoriteResult favoriteResult = new FavoriteResult();
            identityMap.put(key, favoriteResult);
            favoriteResult.count = parcel.readInt();
            favoriteResult.id = parcel.readString();
            favoriteResult.isFavorite = parcel.readInt() == 1;
            identityMap.put(_id, favoriteResult);
            return favoriteResult;
        }
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<FavoriteResult$$Parcelable> CREATOR = new Creator<FavoriteResult$$Parcelable>() {
        @Override
        public FavoriteResult$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per platform read confines shared instances to one
            // top-level result.
            return new FavoriteResult$$Parcelable(FavoriteResult$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public FavoriteResult$$Parcelable[] newArray(int size) {
            return new FavoriteResult$$Parcelable[size];
        }
    };
}
