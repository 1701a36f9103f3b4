/*
 * Parcels and unparcels a UserStatus.Reminder under the Parceler identity scheme. A first
 * occurrence is written as a new key followed by itemId, the subType enum name, type and
 * timestamp, and a repeat as its key alone. read takes the values back in that order and rebuilds
 * the enum from its name.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.reward.Subscription;

import org.parceler.ParcelerRuntimeException;

public class UserStatus$Reminder$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<UserStatus.Reminder> {

    private UserStatus.Reminder reminder;
    public final static Parcelable.Creator<UserStatus$Reminder$$Parcelable> CREATOR = new Parcelable.Creator<UserStatus$Reminder$$Parcelable>() {
        @Override
        public UserStatus$Reminder$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity map per top-level unparcel limits reference sharing to one parcel.
            return new UserStatus$Reminder$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public UserStatus$Reminder$$Parcelable[] newArray(int size) {
            return new UserStatus$Reminder$$Parcelable[size];
        }
    }
        ;

    public UserStatus$Reminder$$Parcelable(UserStatus.Reminder value) {
        reminder = value;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(reminder, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(UserStatus.Reminder value, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 means this reminder has not been written yet in the current pass.
        int identity = identityMap.getKey(value);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(value));
            parcel.writeString(value.itemId);
            // The enum is stored by its name, with null for no subtype, so renaming a
            // Subscription.Type constant breaks reading parcels written before the rename.
            parcel.writeString(value.subType == null ? null : value.subType.name());
            parcel.writeString(value.type);
            parcel.writeLong(value.timestamp);
        }
    }

    @Override
    public UserStatus.Reminder getParcel() {
        return reminder;
    }

    public static UserStatus.Reminder read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserStatus.Reminder) identityMap.get(identity);
        }
        // Reserving the slot marks the reminder as in progress, and a reference to it before
        // completion is reported as a loop.
        int reservation = identityMap.reserve();
        UserStatus.Reminder value = new UserStatus.Reminder();
        identityMap.put(reservation, value);
        value.itemId = parcel.readString();
        String serial = parcel.readString();
        // Enum.valueOf throws IllegalArgumentException when the name matches no Subscription.Type
        // constant.
        value.subType = serial == null ? null : Enum.valueOf(Subscription.Type.class, serial);
        value.type = parcel.readString();
        value.timestamp = parcel.readLong();
        // Maps the writer's key to this reminder for back-references later in the parcel.
        identityMap.put(identity, value);
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
