/*
 * Writes a PointOfInterest into an Android Parcel and rebuilds it, field by field, through the
 * static write and read pair. Both sides share an IdentityCollection. The first time an instance
 * is seen, its new key is written and its fields follow; a repeat sighting writes only the
 * existing key, so shared references come back as one object. The read side must consume values in
 * exactly the order that write produces them. CREATOR and writeToParcel each start a fresh
 * IdentityCollection, which lets the platform use the static pair.
 */
package com.talrato.moment.map.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;
import com.talrato.moment.sdk.model.poi.GeoInfo$Attributes$$Parcelable;
import com.talrato.moment.sdk.model.poi.GeoInfo$PopIn$$Parcelable;
import com.talrato.moment.sdk.model.poi.GeoInfo$Stats$$Parcelable;
import com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable;
import com.talrato.moment.sdk.model.poi.Place$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PointOfInterest$$Parcelable
    implements Parcelable, ParcelWrapper<PointOfInterest>
{
    private PointOfInterest pointOfInterest$$0;

    public static final Parcelable.Creator<PointOfInterest$$Parcelable> CREATOR
            = new Parcelable.Creator<PointOfInterest$$Parcelable>() {
        public PointOfInterest$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new PointOfInterest$$Parcelable(
                    PointOfInterest$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public PointOfInterest$$Parcelable[] newArray(int size) {
            return new PointOfInterest$$Parcelable[size];
        }
    };

    public PointOfInterest$$Parcelable(PointOfInterest pointOfInterest$$2) {
        pointOfInterest$$0 = pointOfInterest$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        PointOfInterest$$Parcelable.write(pointOfInterest$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(PointOfInterest pointOfInterest$$1, Parcel parcel$$1, int flags,
            IdentityCollection identityMap$$1) {
        // A result of -1 means the object is not yet in the map, which selects the full-write
        // branch.
        int identity$$0 = identityMap$$1.getKey(pointOfInterest$$1);
        if (identity$$0 != -1) {
            parcel$$1.writeInt(identity$$0);
        } else {
            // The key goes out before the fields so that the reader can register the instance
            // before it reads any nested object.
            parcel$$1.writeInt(identityMap$$1.put(pointOfInterest$$1));
            LatestPost$$Parcelable.write(pointOfInterest$$1.post, parcel$$1, flags, identityMap$$1
                    );
            GeoInfo$Stats$$Parcelable.write(pointOfInterest$$1.stats, parcel$$1, flags,
                    identityMap$$1);
            GeoInfo$PopIn$$Parcelable.write(pointOfInterest$$1.popIn, parcel$$1, flags,
                    identityMap$$1);
            Place$$Parcelable.write(pointOfInterest$$1.place, parcel$$1, flags, identityMap$$1);
            GeoInfo$Attributes$$Parcelable.write(pointOfInterest$$1.attr, parcel$$1, flags,
                    identityMap$$1);
            // The boolean is written as an int, 1 for true and 0 for false, which matches the == 1
            // test in read.
            parcel$$1.writeInt(pointOfInterest$$1.isAvatar ? 1 : 0);
            User$$Parcelable.write(pointOfInterest$$1.user, parcel$$1, flags, identityMap$$1);
        }
    }

    public PointOfInterest getParcel() {
        return pointOfInterest$$0;
    }

    public static PointOfInterest read(Parcel parcel$$3, IdentityCollection identityMap$$2) {
        int identity$$1 = parcel$$3.readInt();
        // A known key means the writer pointed back to an earlier instance, and a key that is
        // still reserved means that instance is still being built.
        if (identityMap$$2.containsKey(identity$$1)) {
            if (identityMap$$2.isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (PointOfInterest) identityMap$$2.get(identity$$1);
        }
        PointOfInterest pointOfInterest$$3;
        // The empty object is stored under a reserved key before any nested read runs, so a
        // reference back to it finds an entry.
        int realIdentity$$0 = identityMap$$2.reserve();
        pointOfInterest$$3 = new PointOfInterest();
        identityMap$$2.put(realIdentity$$0, pointOfInterest$$3);
        // Fields are read in the same order that write emits them: post, stats, popIn, place,
        // attr, isAvatar, user.
        pointOfInterest$$3.post = LatestPost$$Parcelable.read(parcel$$3, identityMap$$2);
        pointOfInterest$$3.stats = GeoInfo$Stats$$Parcelable.read(parcel$$3, identityMap$$2);
        pointOfInterest$$3.popIn = GeoInfo$PopIn$$Parcelable.read(parcel$$3, identityMap$$2);
        pointOfInterest$$3.place = Place$$Parcelable.read(parcel$$3, identityMap$$2);
        pointOfInterest$$3.attr = GeoInfo$Attributes$$Parcelable.read(parcel$$3, identityMap$$2);
        pointOfInterest$$3.isAvatar = parcel$$3.readInt() == 1;
        pointOfInterest$$3.user = User$$Parcelable.read(parcel$$3, identityMap$$2);
        // Also registers the object under the key read from the parcel, so a later repeat of that
        // key returns this instance.
        identityMap$$2.put(identity$$1, pointOfInterest$$3);
        return pointOfInterest$$3;
    }

    public int describeContents() {
        return 0;
    }
}
