/*
 * Parcels and unparcels a UserStatus.OutOfService under the Parceler identity scheme: each object
 * is written once with a new key followed by its message and timestamp, and any repeat in the same
 * pass writes only the key. Reading mirrors the same order and resolves repeated keys to the
 * instance already built.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class UserStatus$OutOfService$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<UserStatus.OutOfService> {

    private UserStatus.OutOfService outOfService;
    public final static Parcelable.Creator<UserStatus$OutOfService$$Parcelable> CREATOR = new Parcelable.Creator<UserStatus$OutOfService$$Parcelable>() {
        @Override
        public UserStatus$OutOfService$$Parcelable createFromParcel(Parcel parcel) {
            // A new identity map per top-level unparcel means sharing is only tracked inside one
            // parcel.
            return new UserStatus$OutOfService$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public UserStatus$OutOfService$$Parcelable[] newArray(int size) {
            return new UserStatus$OutOfService$$Parcelable[size];
        }
    }
        ;

    public UserStatus$OutOfService$$Parcelable(UserStatus.OutOfService service) {
        outOfService = service;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(outOfService, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(UserStatus.OutOfService service, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // A result of -1 means this object has not been written yet in the current pass.
        int identity = identityMap.getKey(service);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The key is written before the fields so read can tell a first occurrence from a
            // back-reference.
            parcel.writeInt(identityMap.put(service));
            parcel.writeString(service.message);
            parcel.writeLong(service.timestamp);
        }
    }

    @Override
    public UserStatus.OutOfService getParcel() {
        return outOfService;
    }

    public static UserStatus.OutOfService read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserStatus.OutOfService) identityMap.get(identity);
        }
        // Reserving first marks the object as in progress; a reference to that slot while it is
        // being built is treated as a loop.
        int reservation = identityMap.reserve();
        UserStatus.OutOfService service = new UserStatus.OutOfService();
        identityMap.put(reservation, service);
        service.message = parcel.readString();
        service.timestamp = parcel.readLong();
        // Maps the sender's key to the built object for any later back-reference.
        identityMap.put(identity, service);
        return service;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
