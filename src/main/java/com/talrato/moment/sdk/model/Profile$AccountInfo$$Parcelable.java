/*
 * Writes an AccountInfo's collection timestamp and its four boolean flags to a Parcel and reads
 * them back. It can run on its own through writeToParcel and CREATOR, or as the nested step that
 * Profile's wrapper calls with its shared IdentityCollection. An instance already written in the
 * current pass is stored only as its key.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Profile.AccountInfo;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$AccountInfo$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<AccountInfo> {
    private AccountInfo accountInfo;

    public Profile$AccountInfo$$Parcelable(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(accountInfo, parcel, flags, new IdentityCollection());
    }

    /**
     * When getKey finds a key, only that int is written, and the reader maps it back to the
     * instance it has already built. Otherwise a new key is assigned and the fields follow it.
     */
    public static void write(AccountInfo accountInfo, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(accountInfo);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(accountInfo));
            // The long comes first, then uidModified, googleBinding, facebookBinding and
            // passwordModified. This is not the declaration order, and read must follow it
            // exactly.
            parcel.writeLong(accountInfo.latestCollectionTimestamp);
            // Booleans travel as the ints 1 and 0. Read treats only 1 as true.
            parcel.writeInt(accountInfo.uidModified ? 1 : 0);
            parcel.writeInt(accountInfo.googleBinding ? 1 : 0);
            parcel.writeInt(accountInfo.facebookBinding ? 1 : 0);
            parcel.writeInt(accountInfo.passwordModified ? 1 : 0);
        }
    }

    @Override
    public AccountInfo getParcel() {
        return accountInfo;
    }

    public static final Parcelable.Creator<Profile$AccountInfo$$Parcelable> CREATOR = new Parcelable.Creator<Profile$AccountInfo$$Parcelable>() {
        @Override
        public Profile$AccountInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$AccountInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$AccountInfo$$Parcelable[] newArray(int size) {
            return new Profile$AccountInfo$$Parcelable[size];
        }
    };

    /**
     * A key seen earlier in this pass returns the existing AccountInfo. A key that is still
     * reserved means the object is being built, and the read throws instead of continuing.
     */
    public static AccountInfo read(Parcel parcel, IdentityCollection identityMap) {
        AccountInfo accountInfo;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AccountInfo) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        accountInfo = new AccountInfo();
        // The new instance is stored under the reserved key before its fields are read, following
        // the same pattern as the other wrappers.
        identityMap.put(key, accountInfo);
        accountInfo.latestCollectionTimestamp = parcel.readLong();
        accountInfo.uidModified = parcel.readInt() == 1;
        accountInfo.googleBinding = parcel.readInt() == 1;
        accountInfo.facebookBinding = parcel.readInt() == 1;
        accountInfo.passwordModified = parcel.readInt() == 1;
        // Also registering it under the key from the parcel lets later references with that key
        // resolve to this object.
        identityMap.put(identity, accountInfo);
        return accountInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
