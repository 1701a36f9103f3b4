/*
 * Flattens a BusinessHours into an Android Parcel and rebuilds it from one. The Parceler
 * IdentityCollection lets an instance met twice be written once and later referred to by its
 * integer id. write emits the id, then the periods map, then the disabled flag. It hands each
 * Period to BusinessHours$Period$$Parcelable.write with the same identityMap, so ids stay unique
 * across the whole graph, and read consumes the same sequence in the same order. CREATOR and
 * writeToParcel each start with a fresh IdentityCollection, so shared references only span one
 * parcel operation.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BusinessHours$$Parcelable implements Parcelable, ParcelWrapper<BusinessHours> {
    public static final Parcelable.Creator<BusinessHours$$Parcelable> CREATOR = new Parcelable.Creator<BusinessHours$$Parcelable>() {
        public BusinessHours$$Parcelable createFromParcel(Parcel parcel) {
            return new BusinessHours$$Parcelable(BusinessHours$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BusinessHours$$Parcelable[] newArray(int size) {
            return new BusinessHours$$Parcelable[size];
        }
    };
    private BusinessHours businessHours$$0;

    public BusinessHours$$Parcelable(BusinessHours hours) {
        this.businessHours$$0 = hours;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.businessHours$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(BusinessHours hours, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet written in this pass. A known object is written
        // as its id alone, so the reader can hand back the same instance.
        int identity = identityMap.getKey(hours);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(hours));
            // Map layout is the size, or -1 for a null map. Each entry then has a key marker (-1
            // for a null key, otherwise 1 followed by the key) and a list count (-1 for a null
            // list) followed by that many Period records. For {1:[0900-1800]} this writes 1, 1, 1,
            // 1 and then the Period's own record.
            if (hours.periods == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(hours.periods.size());
                Iterator entries = hours.periods.entrySet().iterator();

                while(entries.hasNext()) {
                    Entry entry = (Entry)entries.next();
                    if (entry.getKey() == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(1);
                        parcel.writeInt((Integer)entry.getKey());
                    }

                    if (entry.getValue() == null) {
                        parcel.writeInt(-1);
                    } else {
                        parcel.writeInt(((List)entry.getValue()).size());
                        Iterator periods = ((List)entry.getValue()).iterator();

                        while(periods.hasNext()) {
                            BusinessHours.Period period = (BusinessHours.Period)periods.next();
                            BusinessHours$Period$$Parcelable.write(period, parcel, flags, identityMap);
                        }
                    }
                }
            }

            // Written after the whole map, so read must take it only once every entry has been
            // consumed.
            parcel.writeInt(hours.disabled ? 1 : 0);
        }
    }

    public int describeContents() {
        return 0;
    }

    public BusinessHours getParcel() {
        return this.businessHours$$0;
    }

    public static BusinessHours read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        BusinessHours hours;
        // An id that is present but still reserved means that instance is still being built and
        // was reached again. A finished instance is returned shared.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (BusinessHours)identityMap.get(identity);
            }
        } else {
            // The empty instance is registered under a reservation before its contents are read.
            // Nested Period reads that use the same identityMap therefore see this id as in
            // progress.
            int reservation = identityMap.reserve();
            hours = new BusinessHours();
            identityMap.put(reservation, hours);
            int size = parcel.readInt();
            Object periods = null;
            if (size >= 0) {
                // A HashMap replaces the TreeMap the class starts with, so after a round trip
                // periods no longer iterate in ascending day order.
                periods = new HashMap(MapsUtil.initialHashMapCapacity(size));

                for(int i = 0; i < size; ++i) {
                    Integer key = null;
                    // Any non-negative marker means a key follows; the writer only ever emits 1
                    // here.
                    if (parcel.readInt() >= 0) {
                        key = parcel.readInt();
                    }

                    int count = parcel.readInt();
                    ArrayList list;
                    if (count < 0) {
                        list = null;
                    } else {
                        list = new ArrayList(count);

                        for(int j = 0; j < count; ++j) {
                            list.add(BusinessHours$Period$$Parcelable.read(parcel, identityMap));
                        }
                    }

                    ((Map)periods).put(key, list);
                }
            }

            hours.periods = (Map)periods;
            hours.disabled = parcel.readInt() == 1;
            // Registered again under the id read from the parcel, so later references to that id
            // resolve to this object.
            identityMap.put(identity, hours);
            return hours;
        }
    }
}
