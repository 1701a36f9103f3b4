/*
 * Flattens a ScheduleDate into an Android Parcel and rebuilds it, wrapping the date so it can
 * travel as a Parcelable. Each object is written as an identity number from an IdentityCollection.
 * Only the first time that object is seen is the number followed by its month, year and day, and
 * read consumes the same sequence in the same order. writeToParcel and CREATOR each start a fresh
 * map, so identity numbers mean something only within one top-level parcel operation.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ScheduleDate$$Parcelable implements Parcelable, ParcelWrapper<ScheduleDate> {
    private ScheduleDate scheduleDate;

    public ScheduleDate$$Parcelable(ScheduleDate scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per call means identity numbers restart for every top-level
        // write, matching the fresh map CREATOR uses when reading.
        ScheduleDate$$Parcelable.write(this.scheduleDate, parcel, flags, new IdentityCollection());
    }

    public static void write(ScheduleDate scheduleDate, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An object already written through this map yields its key, so only that key is emitted
        // and the reader hands back the same instance instead of a copy.
        int identity = identityMap.getKey(scheduleDate);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(scheduleDate));
        // The order month, year, day is the wire format; read must pull the ints in exactly this
        // order or the values land in the wrong fields.
        parcel.writeInt(scheduleDate.month);
        parcel.writeInt(scheduleDate.year);
        parcel.writeInt(scheduleDate.day);
    }

    public ScheduleDate getParcel() {
        return this.scheduleDate;
    }

    public static ScheduleDate read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A reserved key means that object is still being built higher up the same read, so
            // returning it would hand out a half-filled instance.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ScheduleDate) identityMap.get(identity);
        }
        // reserve a slot so that nested references to this instance can be detected
        int reservation = identityMap.reserve();
        ScheduleDate scheduleDate = new ScheduleDate();
        identityMap.put(reservation, scheduleDate);
        scheduleDate.month = parcel.readInt();
        scheduleDate.year = parcel.readInt();
        scheduleDate.day = parcel.readInt();
        identityMap.put(identity, scheduleDate);
        return scheduleDate;
    }

    public static final Creator<ScheduleDate$$Parcelable> CREATOR = new Creator<ScheduleDate$$Parcelable>() {
        public ScheduleDate$$Parcelable createFromParcel(Parcel parcel) {
            return new ScheduleDate$$Parcelable(ScheduleDate$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ScheduleDate$$Parcelable[] newArray(int size) {
            return new ScheduleDate$$Parcelable[size];
        }
    };
}
