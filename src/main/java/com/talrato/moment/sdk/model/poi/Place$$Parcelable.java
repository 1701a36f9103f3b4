/*
 * Parcels a Place by writing an identity id and then letting PlaceParcelConverter write the
 * fields, and reads it back with the same converter. A Place seen twice in one IdentityCollection
 * travels as its id alone and comes back shared. CREATOR and writeToParcel each create their own
 * collection.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.converter.PlaceParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Place$$Parcelable implements Parcelable, ParcelWrapper<Place> {
    public static final Parcelable.Creator<Place$$Parcelable> CREATOR = new Parcelable.Creator<Place$$Parcelable>() {
        public Place$$Parcelable createFromParcel(Parcel parcel) {
            return new Place$$Parcelable(Place$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Place$$Parcelable[] newArray(int size) {
            return new Place$$Parcelable[size];
        }
    };
    private Place place$$0;

    public Place$$Parcelable(Place place) {
        this.place$$0 = place;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.place$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Place place, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for a Place not yet written in this pass.
        int identity = identityMap.getKey(place);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // Identity first, then the converter's payload. fromParcel must consume exactly what
            // toParcel writes.
            parcel.writeInt(identityMap.put(place));
            (new PlaceParcelConverter()).toParcel(place, parcel);
        }
    }

    public int describeContents() {
        return 0;
    }

    public Place getParcel() {
        return this.place$$0;
    }

    public static Place read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        Place place;
        // A reserved id means the instance is still being built, so only a finished instance is
        // returned.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Place)identityMap.get(identity);
            }
        } else {
            // No reservation is taken here. The converter builds the whole Place, and only then is
            // it registered under the parcel's id.
            place = (new PlaceParcelConverter()).fromParcel(parcel);
            identityMap.put(identity, place);
            return place;
        }
    }
}
