/*
 * Converts a Weather.HourMinute to and from an Android Parcel for Parceler. Each value is written
 * as a leading identity int followed by hour and minute. Because hour and minute are final, read
 * collects both ints before building the object through the two-argument constructor. Stored hours
 * are already 0–23 or Integer.MIN_VALUE, which that constructor passes through unchanged, so a
 * value round-trips as written: 6:30 stays 6:30, and an unknown hour stays MIN_VALUE.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Weather$HourMinute$$Parcelable implements Parcelable, ParcelWrapper<Weather.HourMinute> {
    private Weather.HourMinute hourMinute$$0;

    public Weather$HourMinute$$Parcelable(Weather.HourMinute hourMinute) {
        this.hourMinute$$0 = hourMinute;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Weather$HourMinute$$Parcelable.write(this.hourMinute$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Weather.HourMinute hourMinute, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written in the current pass; any other value means
        // only its identity is written.
        int identity = identityMap.getKey(hourMinute);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(hourMinute));
        parcel.writeInt(hourMinute.hour);
        parcel.writeInt(hourMinute.minute);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Weather.HourMinute getParcel() {
        return this.hourMinute$$0;
    }

    public static Weather.HourMinute read(Parcel parcel, IdentityCollection identityMap) {
        int readInt = parcel.readInt();
        // An identity already in the map returns the earlier instance, so sunrise and day sharing
        // one object would stay shared after reading.
        if (identityMap.containsKey(readInt)) {
            if (identityMap.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Weather.HourMinute) identityMap.get(readInt);
        }
        // The slot is reserved before the two ints are read, and the object is stored into it only
        // after construction.
        int reservation = identityMap.reserve();
        int readInt2 = parcel.readInt();
        int readInt3 = parcel.readInt();
        Weather.HourMinute hourMinute = new Weather.HourMinute(readInt2, readInt3);
        identityMap.put(reservation, hourMinute);
        // Registering under the parcel's identity as well lets later references to that number
        // resolve to this object.
        identityMap.put(readInt, hourMinute);
        return hourMinute;
    }

    public static final Creator<Weather$HourMinute$$Parcelable> CREATOR = new Creator<Weather$HourMinute$$Parcelable>() {
        @Override
        public Weather$HourMinute$$Parcelable createFromParcel(Parcel parcel) {
            return new Weather$HourMinute$$Parcelable(Weather$HourMinute$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Weather$HourMinute$$Parcelable[] newArray(int size) {
            return new Weather$HourMinute$$Parcelable[size];
        }
    };
}
