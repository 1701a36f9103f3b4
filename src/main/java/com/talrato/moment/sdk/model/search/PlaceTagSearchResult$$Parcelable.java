/*
 * Moves a PlaceTagSearchResult through an Android Parcel with Parceler's IdentityCollection, so a
 * repeated instance is written once and then referenced by id. The static write and read walk the
 * fields in one fixed order. First come this class's count and tag, then the place, handed to
 * Place$$Parcelable with the shared map. Next come the count and tag hidden in TagSearchResult,
 * and last the category. writeToParcel and CREATOR start each pass with an empty map.
 */
package com.talrato.moment.sdk.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.Place$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PlaceTagSearchResult$$Parcelable
    implements Parcelable, ParcelWrapper<PlaceTagSearchResult>
{

    public PlaceTagSearchResult$$Parcelable(PlaceTagSearchResult placetagsearchresult)
    {
        placeTagSearchResult = placetagsearchresult;
    }

    public int describeContents()
    {
        return 0;
    }

    public PlaceTagSearchResult getParcel()
    {
        return placeTagSearchResult;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(placeTagSearchResult, parcel, i, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<PlaceTagSearchResult$$Parcelable> CREATOR = new android.os.Parcelable.Creator<PlaceTagSearchResult$$Parcelable>() {

        public PlaceTagSearchResult$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PlaceTagSearchResult$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PlaceTagSearchResult$$Parcelable[] newArray(int i)
        {
            return new PlaceTagSearchResult$$Parcelable[i];
        }

    }
;
    private PlaceTagSearchResult placeTagSearchResult;

    public static PlaceTagSearchResult read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        // A known id returns the instance already built. A reserved id means the object is still
        // under construction and refers to itself, which this reader cannot resolve.
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (PlaceTagSearchResult)identityMap.get(i);
        } else
        {
            // The instance is mapped under a reserved key before any field is read, so a place
            // that leads back to it gets this object.
            int j = identityMap.reserve();
            PlaceTagSearchResult placetagsearchresult = new PlaceTagSearchResult();
            identityMap.put(j, placetagsearchresult);
            placetagsearchresult.count = parcel.readInt();
            placetagsearchresult.tag = parcel.readString();
            placetagsearchresult.place = Place$$Parcelable.read(parcel, identityMap);
            ((TagSearchResult)placetagsearchresult).count = parcel.readInt();
            ((TagSearchResult)placetagsearchresult).tag = parcel.readString();
            // After the place, the two casts above read TagSearchResult's own count and tag, which
            // the same-named fields here hide; Java chooses the field by static type. category
            // exists only in the superclass, so it needs no cast.
            placetagsearchresult.category = parcel.readString();
            identityMap.put(i, placetagsearchresult);
            return placetagsearchresult;
        }
    }

    public static void write(PlaceTagSearchResult placetagsearchresult, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // -1 means this instance has not yet been written in this pass.
        int j = identityMap.getKey(placetagsearchresult);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(placetagsearchresult));
            parcel.writeInt(placetagsearchresult.count);
            parcel.writeString(placetagsearchresult.tag);
            Place$$Parcelable.write(placetagsearchresult.place, parcel, i, identityMap);
            // The cast selects the superclass's count and tag, which are separate from the hiding
            // fields written above. read expects them in exactly this position.
            parcel.writeInt(((TagSearchResult)placetagsearchresult).count);
            parcel.writeString(((TagSearchResult)placetagsearchresult).tag);
            parcel.writeString(placetagsearchresult.category);
        }
    }
}
