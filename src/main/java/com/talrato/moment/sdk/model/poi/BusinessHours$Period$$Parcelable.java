/*
 * Parcels a BusinessHours.Period as an identity id followed by its from and to strings, and
 * rebuilds it by reading that sequence back. BusinessHours$$Parcelable calls it directly and
 * passes its own IdentityCollection along. CREATOR and writeToParcel use a fresh collection when a
 * Period is parcelled on its own.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class BusinessHours$Period$$Parcelable implements Parcelable, ParcelWrapper<BusinessHours.Period> {
    public static final Parcelable.Creator<BusinessHours$Period$$Parcelable> CREATOR = new Parcelable.Creator<BusinessHours$Period$$Parcelable>() {
        public BusinessHours$Period$$Parcelable createFromParcel(Parcel parcel) {
            return new BusinessHours$Period$$Parcelable(BusinessHours$Period$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public BusinessHours$Period$$Parcelable[] newArray(int size) {
            return new BusinessHours$Period$$Parcelable[size];
        }
    };
    private BusinessHours.Period period$$0;

    public BusinessHours$Period$$Parcelable(BusinessHours.Period period) {
        this.period$$0 = period;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.period$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(BusinessHours.Period period, Parcel parcel, int flags, IdentityCollection identityMap) {
        // A Period already written in this pass is written as its id alone, and the reader returns
        // the same instance for it.
        int identity = identityMap.getKey(period);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(period));
            // from is written before to, and read takes them in that order as the constructor's
            // arguments.
            parcel.writeString(period.from);
            parcel.writeString(period.to);
        }
    }

    public int describeContents() {
        return 0;
    }

    public BusinessHours.Period getParcel() {
        return this.period$$0;
    }

    public static BusinessHours.Period read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        BusinessHours.Period period;
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (BusinessHours.Period)identityMap.get(identity);
            }
        } else {
            // Both strings are read before the instance exists because Period has only a
            // two-argument constructor. The reservation marks the id as in progress for the steps
            // in between.
            int reservation = identityMap.reserve();
            String from = parcel.readString();
            String to = parcel.readString();
            period = new BusinessHours.Period(from, to);
            identityMap.put(reservation, period);
            identityMap.put(identity, period);
            return period;
        }
    }
}
