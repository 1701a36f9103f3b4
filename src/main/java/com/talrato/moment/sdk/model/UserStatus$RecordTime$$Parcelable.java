/*
 * Parcels and unparcels a UserStatus.RecordTime under the Parceler identity scheme. A first
 * occurrence is written as a new key, then createdAt as a long and second as an int, and a repeat
 * as its key alone. read consumes the same sequence and returns the already-built instance for a
 * key it has seen.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;

public class UserStatus$RecordTime$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<UserStatus.RecordTime> {

    private UserStatus.RecordTime recordTime;
    public final static Parcelable.Creator<UserStatus$RecordTime$$Parcelable> CREATOR = new Parcelable.Creator<UserStatus$RecordTime$$Parcelable>() {
        @Override
        public UserStatus$RecordTime$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level unparcel starts its own identity map.
            return new UserStatus$RecordTime$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public UserStatus$RecordTime$$Parcelable[] newArray(int size) {
            return new UserStatus$RecordTime$$Parcelable[size];
        }
    }
        ;

    public UserStatus$RecordTime$$Parcelable(UserStatus.RecordTime time) {
        recordTime = time;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(recordTime, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(UserStatus.RecordTime time, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 signals an object not yet written in this pass.
        int identity = identityMap.getKey(time);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(time));
            // createdAt must come before second here because read takes the long first and the int
            // second.
            parcel.writeLong(time.createdAt);
            parcel.writeInt(time.second);
        }
    }

    @Override
    public UserStatus.RecordTime getParcel() {
        return recordTime;
    }

    public static UserStatus.RecordTime read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserStatus.RecordTime) identityMap.get(identity);
        }
        // The reservation flags the object as under construction, so meeting its key again before
        // it is complete throws the loop error above.
        int reservation = identityMap.reserve();
        UserStatus.RecordTime time = new UserStatus.RecordTime();
        identityMap.put(reservation, time);
        time.createdAt = parcel.readLong();
        time.second = parcel.readInt();
        // Ties the sender's key to this instance so later references in the parcel reuse it.
        identityMap.put(identity, time);
        return time;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
