/*
 * Moves a UserSubscribe through a Parcel as an identity key followed by its four ServiceState
 * slots, each handled by ServiceState's wrapper with the same IdentityCollection. read rebuilds
 * the slots in the order write emitted them. Profile's wrapper calls both methods for its
 * userSubscribe field, and CREATOR and writeToParcel start their own pass with a new collection.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Profile.UserSubscribe;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$UserSubscribe$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<UserSubscribe> {
    private UserSubscribe userSubscribe;

    public Profile$UserSubscribe$$Parcelable(UserSubscribe userSubscribe) {
        this.userSubscribe = userSubscribe;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(userSubscribe, parcel, flags, new IdentityCollection());
    }

    /**
     * If identityMap already holds this UserSubscribe, only its key goes out. Otherwise a new key
     * is followed by the four slots.
     */
    public static void write(UserSubscribe userSubscribe, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(userSubscribe);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(userSubscribe));
            // The slot order is cover, promote, album, contact, which differs from the declaration
            // order. Read must use the same order, or the states and expiry times end up in the
            // wrong slots. For example, swapping two lines in only one method would show cover's
            // expiry as promote's.
            Profile$ServiceState$$Parcelable.write(userSubscribe.cover, parcel, flags, identityMap);
            Profile$ServiceState$$Parcelable.write(userSubscribe.promote, parcel, flags, identityMap);
            Profile$ServiceState$$Parcelable.write(userSubscribe.album, parcel, flags, identityMap);
            Profile$ServiceState$$Parcelable.write(userSubscribe.contact, parcel, flags, identityMap);
        }
    }

    @Override
    public UserSubscribe getParcel() {
        return userSubscribe;
    }

    public static final Parcelable.Creator<Profile$UserSubscribe$$Parcelable> CREATOR = new Parcelable.Creator<Profile$UserSubscribe$$Parcelable>() {
        @Override
        public Profile$UserSubscribe$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$UserSubscribe$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$UserSubscribe$$Parcelable[] newArray(int size) {
            return new Profile$UserSubscribe$$Parcelable[size];
        }
    };

    /**
     * A known key returns the existing UserSubscribe. A reserved one means it is still being
     * built, and the read throws.
     */
    public static UserSubscribe read(Parcel parcel, IdentityCollection identityMap) {
        UserSubscribe userSubscribe;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserSubscribe) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        userSubscribe = new UserSubscribe();
        // It is registered before its slots are read, so the keys that ServiceState's read
        // reserves line up with those the writer assigned.
        identityMap.put(key, userSubscribe);
        // Each assignment replaces the default ServiceState the constructor created.
        userSubscribe.cover = Profile$ServiceState$$Parcelable.read(parcel, identityMap);
        userSubscribe.promote = Profile$ServiceState$$Parcelable.read(parcel, identityMap);
        userSubscribe.album = Profile$ServiceState$$Parcelable.read(parcel, identityMap);
        userSubscribe.contact = Profile$ServiceState$$Parcelable.read(parcel, identityMap);
        identityMap.put(identity, userSubscribe);
        return userSubscribe;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
