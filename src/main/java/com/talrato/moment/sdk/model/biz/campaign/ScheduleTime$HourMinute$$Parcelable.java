/*
 * Parcels a ScheduleTime.HourMinute as an identity number followed, on first occurrence, by hour
 * then minute, and rebuilds it through the two-int constructor. Repeated references within one
 * IdentityCollection are written as the number alone and read back as the same instance. The
 * ScheduleTime parcel helper calls write and read here with its own map. writeToParcel and CREATOR
 * start fresh maps when a HourMinute is parcelled on its own.
 */
package com.talrato.moment.sdk.model.biz.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.biz.campaign.ScheduleTime.HourMinute;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ScheduleTime$HourMinute$$Parcelable implements Parcelable, ParcelWrapper<HourMinute> {
    private HourMinute hourMinute;

    public ScheduleTime$HourMinute$$Parcelable(HourMinute hourMinute) {
        this.hourMinute = hourMinute;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        ScheduleTime$HourMinute$$Parcelable.write(this.hourMinute, parcel, flags, new IdentityCollection());
    }

    public static void write(HourMinute hourMinute, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(hourMinute);
        // A HourMinute already written through this map is emitted as its key only, which is how a
        // start and end sharing one object stay shared.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(hourMinute));
        // Hour then minute is the wire order, and read passes them to the constructor in that same
        // order.
        parcel.writeInt(hourMinute.hour);
        parcel.writeInt(hourMinute.minute);
    }

    public HourMinute getParcel() {
        return this.hourMinute;
    }

    public static HourMinute read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (HourMinute) identityMap.get(identity);
        }
        // reserve a slot so that nested references to this instance can be detected
        int reservation = identityMap.reserve();
        // Java evaluates arguments left to right, so the first int read becomes hour and the
        // second minute, matching write. HourMinute declares only this two-int constructor, so
        // there is no way to create it first and fill the fields later. It has no nested objects,
        // so it is complete before it is registered.
        HourMinute hourMinute = new HourMinute(parcel.readInt(), parcel.readInt());
        identityMap.put(reservation, hourMinute);
        identityMap.put(identity, hourMinute);
        return hourMinute;
    }

    public static final Creator<ScheduleTime$HourMinute$$Parcelable> CREATOR = new Creator<ScheduleTime$HourMinute$$Parcelable>() {
        public ScheduleTime$HourMinute$$Parcelable createFromParcel(Parcel parcel) {
            return new ScheduleTime$HourMinute$$Parcelable(ScheduleTime$HourMinute$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ScheduleTime$HourMinute$$Parcelable[] newArray(int size) {
            return new ScheduleTime$HourMinute$$Parcelable[size];
        }
    };
}
