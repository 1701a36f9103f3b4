/*
 * Converts a Weather.DailyWeather to and from an Android Parcel for Parceler. The leading identity
 * int lets a day shared within one Weather parcel be restored as a single instance. After it come
 * three primitives in a fixed order: temperature, time, type. read must pull them in exactly that
 * order, and a Weather parcel calls write/read here once for each weekly entry.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Weather$DailyWeather$$Parcelable implements Parcelable, ParcelWrapper<Weather.DailyWeather> {
    private Weather.DailyWeather dailyWeather$$0;

    public Weather$DailyWeather$$Parcelable(Weather.DailyWeather dailyWeather) {
        this.dailyWeather$$0 = dailyWeather;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Weather$DailyWeather$$Parcelable.write(this.dailyWeather$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Weather.DailyWeather dailyWeather, Parcel parcel, int flags, IdentityCollection identityMap) {
        // Returns -1 for a day not yet written in this pass; otherwise only its earlier identity
        // is emitted.
        int identity = identityMap.getKey(dailyWeather);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(dailyWeather));
        parcel.writeInt(dailyWeather.temperature);
        parcel.writeLong(dailyWeather.time);
        parcel.writeInt(dailyWeather.type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Weather.DailyWeather getParcel() {
        return this.dailyWeather$$0;
    }

    public static Weather.DailyWeather read(Parcel parcel, IdentityCollection identityMap) {
        // The first int is either an earlier identity, meaning the object is returned from the
        // map, or a new one, meaning the fields follow.
        int readInt = parcel.readInt();
        if (identityMap.containsKey(readInt)) {
            // A reserved but unfilled identity would mean the day is referenced while being built,
            // which cannot happen for plain int/long fields but is checked the same way as the
            // other types.
            if (identityMap.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Weather.DailyWeather) identityMap.get(readInt);
        }
        // Registering the new object under a reservation first keeps the pattern uniform with
        // types that have nested references.
        int reservation = identityMap.reserve();
        Weather.DailyWeather dailyWeather = new Weather.DailyWeather();
        identityMap.put(reservation, dailyWeather);
        dailyWeather.temperature = parcel.readInt();
        dailyWeather.time = parcel.readLong();
        dailyWeather.type = parcel.readInt();
        // Also maps the parcel's own identity number to the object, so repeats later in the same
        // read return this instance.
        identityMap.put(readInt, dailyWeather);
        return dailyWeather;
    }

    public static final Creator<Weather$DailyWeather$$Parcelable> CREATOR = new Creator<Weather$DailyWeather$$Parcelable>() {
        @Override
        public Weather$DailyWeather$$Parcelable createFromParcel(Parcel parcel) {
            return new Weather$DailyWeather$$Parcelable(Weather$DailyWeather$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Weather$DailyWeather$$Parcelable[] newArray(int size) {
            return new Weather$DailyWeather$$Parcelable[size];
        }
    };
}
