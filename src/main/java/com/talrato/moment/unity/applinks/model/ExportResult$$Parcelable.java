/*
 * Writes an ExportResult to an Android Parcel and rebuilds it, so that the result parsed in
 * FromUnity can travel in an Intent extra through Parcels.wrap and Parcels.unwrap. write and read
 * handle fields in the same order: an identity int, exportPath, a property count (-1 for a null
 * list), then each Property through ExportResult$Property$$Parcelable with the shared
 * IdentityCollection. The identity map lets an object seen twice be written as just its id and
 * read back as the same instance.
 */
package com.talrato.moment.unity.applinks.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExportResult$$Parcelable implements Parcelable, ParcelWrapper<ExportResult> {
    private ExportResult exportResult;
    /**
     * Each top-level unparcel starts a new IdentityCollection, so ids refer only to objects within
     * one parcel.
     */
    public static final Parcelable.Creator<ExportResult$$Parcelable> CREATOR = new Parcelable.Creator<ExportResult$$Parcelable>() {
        public ExportResult$$Parcelable createFromParcel(Parcel parcel) {
            return new ExportResult$$Parcelable(ExportResult$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ExportResult$$Parcelable[] newArray(int size) {
            return new ExportResult$$Parcelable[size];
        }
    };

    public ExportResult$$Parcelable(ExportResult exportResult) {
        this.exportResult = exportResult;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(exportResult, parcel, flags, new IdentityCollection());
    }

    public static void write(ExportResult exportResult, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An id other than -1 means this object was already written to this parcel, so only the id
        // is written.
        int identity = identityMap.getKey(exportResult);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(exportResult));
            parcel.writeString(exportResult.exportPath);
            if (exportResult.properties == null) {
                parcel.writeInt(-1);
            } else {
                // Example: two properties write the int 2 followed by two property records; an
                // empty list writes 0 and nothing more.
                parcel.writeInt(exportResult.properties.size());
                Iterator<ExportResult.Property> itt = exportResult.properties.iterator();
                while (itt.hasNext()) {
                    ExportResult.Property property = (ExportResult.Property) itt.next();
                    ExportResult$Property$$Parcelable.write(property, parcel, flags, identityMap);
                }
            }
        }
    }

    public ExportResult getParcel() {
        return exportResult;
    }

    public static ExportResult read(Parcel parcel, IdentityCollection identityMap) {
        int size;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // An id that is still reserved belongs to an object whose fields are not yet read, so
            // this aborts with ParcelerRuntimeException rather than return it.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ExportResult) identityMap.get(identity);
        }
        List<ExportResult.Property> properties;
        // The new object is stored under a freshly reserved key before any of its fields are read.
        int key = identityMap.reserve();
        ExportResult exportResult = new ExportResult();
        identityMap.put(key, exportResult);
        exportResult.exportPath = parcel.readString();
        int size2 = parcel.readInt();
        // A negative count is write's null marker, so a null list stays null rather than becoming
        // empty.
        if (size2 < 0) {
            properties = null;
        } else {
            properties = new ArrayList<ExportResult.Property>(size2);
            for (size = 0; size < size2; size++) {
                properties.add(ExportResult$Property$$Parcelable.read(parcel, identityMap));
            }
        }
        exportResult.properties = properties;
        // Also maps the id read from the parcel to this instance, so later references carrying
        // that id return it.
        identityMap.put(identity, exportResult);
        return exportResult;
    }
}
