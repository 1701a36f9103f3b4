/*
 * Parcels and unparcels a VisitedPlace under the Parceler identity scheme. A first occurrence is
 * written as a new key, then the feed through Feed$$Parcelable with the same identity map, then
 * count and type. A repeat is written as its key alone. read consumes that order and returns the
 * already-built place for a key it has seen.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import org.parceler.ParcelerRuntimeException;

public class VisitedPlace$$Parcelable
    implements Parcelable, org.parceler.ParcelWrapper<VisitedPlace> {

    private VisitedPlace visitedPlace;
    public final static Parcelable.Creator<VisitedPlace$$Parcelable> CREATOR = new Parcelable.Creator<VisitedPlace$$Parcelable>() {
        @Override
        public VisitedPlace$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity map per top-level unparcel means sharing is tracked only inside one
            // parcel.
            return new VisitedPlace$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public VisitedPlace$$Parcelable[] newArray(int size) {
            return new VisitedPlace$$Parcelable[size];
        }
    }
        ;

    public VisitedPlace$$Parcelable(VisitedPlace place) {
        visitedPlace = place;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(visitedPlace, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(VisitedPlace place, Parcel parcel, int flags, org.parceler.IdentityCollection identityMap) {
        // -1 means this place has not been written yet in this pass.
        int identity = identityMap.getKey(place);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(place));
            // The feed shares the identity map, so a feed that appears elsewhere in the same
            // parcel is written once and referenced afterwards.
            Feed$$Parcelable.write(place.feed, parcel, flags, identityMap);
            parcel.writeInt(place.count);
            parcel.writeString(place.type);
        }
    }

    @Override
    public VisitedPlace getParcel() {
        return visitedPlace;
    }

    public static VisitedPlace read(Parcel parcel, org.parceler.IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (VisitedPlace) identityMap.get(identity);
        }
        // The reservation marks the place as in progress, so a nested reference back to it during
        // feed reading is reported as a loop.
        int reservation = identityMap.reserve();
        VisitedPlace place = new VisitedPlace();
        identityMap.put(reservation, place);
        place.feed = Feed$$Parcelable.read(parcel, identityMap);
        place.count = parcel.readInt();
        place.type = parcel.readString();
        // Binds the writer's key to this place so later back-references reuse it.
        identityMap.put(identity, place);
        return place;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
