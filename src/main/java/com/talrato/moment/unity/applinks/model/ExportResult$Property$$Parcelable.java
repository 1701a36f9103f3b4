/*
 * Writes one ExportResult.Property to an Android Parcel and rebuilds it. It is called directly for
 * a standalone parcel and from ExportResult$$Parcelable for each list entry. A record is an
 * identity int followed, on first occurrence only, by fileName and then frames, and read must
 * consume them in that order. The IdentityCollection passed in is shared with the enclosing
 * ExportResult, so ids are unique across the whole parcel.
 */
package com.talrato.moment.unity.applinks.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExportResult$Property$$Parcelable implements Parcelable, ParcelWrapper<ExportResult.Property> {
    public static final Parcelable.Creator<ExportResult$Property$$Parcelable> CREATOR = new Parcelable.Creator<ExportResult$Property$$Parcelable>() {
        public ExportResult$Property$$Parcelable createFromParcel(Parcel parcel) {
            return new ExportResult$Property$$Parcelable(ExportResult$Property$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ExportResult$Property$$Parcelable[] newArray(int size) {
            return new ExportResult$Property$$Parcelable[size];
        }
    };
    private ExportResult.Property property$$2;

    public ExportResult$Property$$Parcelable(ExportResult.Property property$$2) {
        this.property$$2 = property$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(property$$2, parcel, flags, new IdentityCollection());
    }

    public static void write(ExportResult.Property property$$2, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means not yet written in this parcel; otherwise only the earlier id is written and
        // the fields are skipped.
        int identity = identityMap.getKey(property$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(property$$2));
            parcel.writeString(property$$2.fileName);
            parcel.writeInt(property$$2.frames);
        }
    }

    public ExportResult.Property getParcel() {
        return property$$2;
    }

    public static ExportResult.Property read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // An id that is still reserved aborts instead of returning an object whose fields have
            // not been read.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ExportResult.Property) identityMap.get(identity);
        }
        // Reserving a key and storing the new object before reading fields mirrors
        // ExportResult$$Parcelable.read.
        int key = identityMap.reserve();
        ExportResult.Property property = new ExportResult.Property();
        identityMap.put(key, property);
        property.fileName = parcel.readString();
        property.frames = parcel.readInt();
        // Maps the id written by write to this object, so a later back-reference returns the same
        // instance.
        identityMap.put(identity, property);
        return property;
    }
}
