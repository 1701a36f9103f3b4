/*
 * Writes a ScheduleTime to a Parcel and reads it back, delegating its start and end HourMinute
 * values to the HourMinute parcel helper with the same IdentityCollection. Each ScheduleTime is
 * announced by an identity number. Its first occurrence is followed by start then end, while a
 * repeat writes only the number and reads back as the already-built instance. Sharing one map
 * across the nested calls means a HourMinute used as both start and end is written once and
 * restored as one shared object.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ScheduleTime$$Parcelable implements Parcelable, ParcelWrapper<ScheduleTime> {
    private ScheduleTime scheduleTime;

    public ScheduleTime$$Parcelable(ScheduleTime scheduleTime) {
        this.scheduleTime = scheduleTime;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        ScheduleTime$$Parcelable.write(this.scheduleTime, parcel, flags, new IdentityCollection());
    }

    public static void write(ScheduleTime scheduleTime, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(scheduleTime);
        // A ScheduleTime already seen in this map is written as its key alone, and none of its
        // fields are written again.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(scheduleTime));
        // Start before end is the wire order, and read relies on it when filling the fields.
        ScheduleTime$HourMinute$$Parcelable.write(scheduleTime.start, parcel, flags, identityMap);
        ScheduleTime$HourMinute$$Parcelable.write(scheduleTime.end, parcel, flags, identityMap);
    }

    public ScheduleTime getParcel() {
        return this.scheduleTime;
    }

    public static ScheduleTime read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ScheduleTime) identityMap.get(identity);
        }
        // reserve a slot so that nested references to this instance can be detected
        int reservation = identityMap.reserve();
        ScheduleTime scheduleTime = new ScheduleTime();
        // The instance is put in the map before start and end are read, so nested reads in the
        // same parcel can see that it exists.
        identityMap.put(reservation, scheduleTime);
        scheduleTime.start = ScheduleTime$HourMinute$$Parcelable.read(parcel, identityMap);
        scheduleTime.end = ScheduleTime$HourMinute$$Parcelable.read(parcel, identityMap);
        // Registering under the identity taken from the stream lets later references to that
        // number in the same parcel return this object.
        identityMap.put(identity, scheduleTime);
        return scheduleTime;
    }

    public static final Creator<ScheduleTime$$Parcelable> CREATOR = new Creator<ScheduleTime$$Parcelable>() {
        public ScheduleTime$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh map per top-level read mirrors the fresh map used by writeToParcel, keeping
            // writer and reader identity numbers in step.
            return new ScheduleTime$$Parcelable(ScheduleTime$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ScheduleTime$$Parcelable[] newArray(int size) {
            return new ScheduleTime$$Parcelable[size];
        }
    };
}
