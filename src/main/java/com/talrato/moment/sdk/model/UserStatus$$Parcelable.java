/*
 * Writes a UserStatus into an Android Parcel and rebuilds it under the Parceler identity scheme.
 * Both write and read start with an integer key from a shared IdentityCollection, so an object
 * already written in the same pass is stored once and afterwards only referenced by that key.
 * Reminders, record time and out-of-service data go through their own wrapper classes using the
 * same identity map. read must consume values in exactly the order write emitted them.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;

public class UserStatus$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<UserStatus> {

    private UserStatus userStatus;
    /**
     * Each top-level unparcel starts a fresh identity map, so shared references are kept only
     * within one parcel.
     */
    public final static Parcelable.Creator<UserStatus$$Parcelable> CREATOR = new Parcelable.Creator<UserStatus$$Parcelable>() {
        @Override
        public UserStatus$$Parcelable createFromParcel(Parcel parcel) {
            return new UserStatus$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public UserStatus$$Parcelable[] newArray(int size) {
            return new UserStatus$$Parcelable[size];
        }
    }
        ;

    public UserStatus$$Parcelable(UserStatus status) {
        userStatus = status;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(userStatus, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(UserStatus status, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet written in this pass; any other value means only
        // the key is written.
        int identity = identityMap.getKey(status);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(status));
            // A null reminder list is written as count -1 so read can restore null instead of an
            // empty list.
            if (status.reminders == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(status.reminders.size());
                for (UserStatus.Reminder reminder : status.reminders) {
                    UserStatus$Reminder$$Parcelable.write(reminder, parcel, flags, identityMap);
                }
            }
            UserStatus$RecordTime$$Parcelable.write(status.recordTime, parcel, flags, identityMap);
            // Booleans travel as the ints 1 or 0, and read treats only 1 as true.
            parcel.writeInt(status.profileReported ? 1 : 0);
            parcel.writeLong(status.recordLockUntil);
            UserStatus$OutOfService$$Parcelable.write(status.outOfService, parcel, flags, identityMap);
            parcel.writeInt(status.postReported ? 1 : 0);
            parcel.writeInt(status.paymentState);
            parcel.writeInt(status.firstActivate ? 1 : 0);
            parcel.writeInt(status.accountBanned ? 1 : 0);
        }
    }

    @Override
    public UserStatus getParcel() {
        return userStatus;
    }

    public static UserStatus read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (UserStatus) identityMap.get(identity);
        }
        // The reserved slot marks this status as under construction, so if its key shows up again
        // before it is finished, the check above reports a loop.
        int reservation = identityMap.reserve();
        UserStatus status = new UserStatus();
        identityMap.put(reservation, status);
        int count = parcel.readInt();
        // A negative count restores a null list, and the loop below does not run for it.
        ArrayList<UserStatus.Reminder> reminders = count < 0 ? null : new ArrayList<UserStatus.Reminder>(count);
        for (int i = 0;i < count;i++) {
            reminders.add(UserStatus$Reminder$$Parcelable.read(parcel, identityMap));
        }
        status.reminders = reminders;
        status.recordTime = UserStatus$RecordTime$$Parcelable.read(parcel, identityMap);
        status.profileReported = parcel.readInt() == 1;
        status.recordLockUntil = parcel.readLong();
        status.outOfService = UserStatus$OutOfService$$Parcelable.read(parcel, identityMap);
        status.postReported = parcel.readInt() == 1;
        status.paymentState = parcel.readInt();
        status.firstActivate = parcel.readInt() == 1;
        status.accountBanned = parcel.readInt() == 1;
        // Registers the finished object under the key the writer sent, so later back-references in
        // this parcel resolve to the same instance.
        identityMap.put(identity, status);
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
