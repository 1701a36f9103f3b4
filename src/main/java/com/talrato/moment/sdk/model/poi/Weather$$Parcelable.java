/*
 * Converts a Weather to and from an Android Parcel for Parceler. Fields are written in a fixed
 * order, and nested HourMinute and DailyWeather values are handed to their own static write/read.
 * One IdentityCollection is shared across a whole write or read, so an object already seen goes
 * out as just its identity int and comes back as the same instance. read must consume values in
 * exactly the order write produced them: sunrise, code, city list, sunset, night, position, day,
 * weekly list.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Holds one Weather so it can travel wherever an Android Parcelable is required; getParcel hands
 * the wrapped object back.
 */
public class Weather$$Parcelable implements Parcelable, ParcelWrapper<Weather> {
    private Weather weather$$0;

    public Weather$$Parcelable(Weather weather) {
        this.weather$$0 = weather;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A fresh identity map per top-level write keeps identity numbers local to this one
        // parcel, matching the fresh map CREATOR uses when reading.
        Weather$$Parcelable.write(this.weather$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Weather weather, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an object not yet written in this pass; any other value means a
        // repeat, so only that number is written.
        int identity = identityMap.getKey(weather);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put assigns the next identity, and it is written before the fields so read can register
        // the object under the same number.
        parcel.writeInt(identityMap.put(weather));
        Weather$HourMinute$$Parcelable.write(weather.sunrise, parcel, flags, identityMap);
        parcel.writeString(weather.code);
        // A null list is written as length -1, which keeps it apart from an empty list (length 0);
        // read turns -1 back into null and 0 into an empty ArrayList.
        if (weather.city == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(weather.city.size());
            for (java.lang.String string : weather.city) {
                parcel.writeString(string);
            }
        }
        Weather$HourMinute$$Parcelable.write(weather.sunset, parcel, flags, identityMap);
        Weather$HourMinute$$Parcelable.write(weather.night, parcel, flags, identityMap);
        // LatLng goes through Android's own Parcelable mechanism and is not tracked in the
        // identity map.
        parcel.writeParcelable(weather.position, flags);
        Weather$HourMinute$$Parcelable.write(weather.day, parcel, flags, identityMap);
        if (weather.weekly == null) {
            parcel.writeInt(-1);
            // weekly is the last field, so returning here ends the record.
            return;
        }
        parcel.writeInt(weather.weekly.size());
        for (Weather.DailyWeather daily : weather.weekly) {
            Weather$DailyWeather$$Parcelable.write(daily, parcel, flags, identityMap);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Weather getParcel() {
        return this.weather$$0;
    }

    public static Weather read(Parcel parcel, IdentityCollection identityMap) {
        ArrayList<String> cityList;
        ArrayList<Weather.DailyWeather> arrayList;
        int i = 0;
        int readInt = parcel.readInt();
        // A known identity means the instance was already rebuilt earlier in this read. An
        // identity that is only reserved means the object is referenced while it is still being
        // built, which cannot be resolved.
        if (identityMap.containsKey(readInt)) {
            if (identityMap.isReserved(readInt)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Weather) identityMap.get(readInt);
        }
        // The empty Weather is registered under a reservation before its nested fields are read,
        // so a nested back-reference resolves to this same instance.
        int reservation = identityMap.reserve();
        Weather weather = new Weather();
        identityMap.put(reservation, weather);
        weather.sunrise = Weather$HourMinute$$Parcelable.read(parcel, identityMap);
        weather.code = parcel.readString();
        int readInt2 = parcel.readInt();
        // Any negative count restores null, which mirrors the -1 that write emits for a null list.
        if (readInt2 < 0) {
            cityList = null;
        } else {
            ArrayList<String> arrayList2 = new ArrayList<>(readInt2);
            for (int i2 = 0; i2 < readInt2; i2++) {
                arrayList2.add(parcel.readString());
            }
            cityList = arrayList2;
        }
        weather.city = cityList;
        weather.sunset = Weather$HourMinute$$Parcelable.read(parcel, identityMap);
        weather.night = Weather$HourMinute$$Parcelable.read(parcel, identityMap);
        // This class's loader is used to locate LatLng's creator.
        weather.position = (LatLng) parcel.readParcelable(Weather$$Parcelable.class.getClassLoader());
        weather.day = Weather$HourMinute$$Parcelable.read(parcel, identityMap);
        int readInt3 = parcel.readInt();
        if (readInt3 < 0) {
            arrayList = null;
        } else {
            ArrayList<Weather.DailyWeather> arrayList3 = new ArrayList<>(readInt3);
            while (i < readInt3) {
                arrayList3.add(Weather$DailyWeather$$Parcelable.read(parcel, identityMap));
                i++;
            }
            arrayList = arrayList3;
        }
        weather.weekly = arrayList;
        // Maps the identity read from the parcel to the finished object, so later references to
        // that number return it.
        identityMap.put(readInt, weather);
        return weather;
    }

    public static final Creator<Weather$$Parcelable> CREATOR = new Creator<Weather$$Parcelable>() {
        @Override
        public Weather$$Parcelable createFromParcel(Parcel parcel) {
            return new Weather$$Parcelable(Weather$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Weather$$Parcelable[] newArray(int size) {
            return new Weather$$Parcelable[size];
        }
    };
}
