/*
 * Lets a TagSearchResult travel in an Android Parcel through Parceler, writing count, tag and
 * category in that order after an identity id. The IdentityCollection passed between write and
 * read turns a second occurrence of the same instance into a bare id. writeToParcel and CREATOR
 * each begin with a fresh map.
 */
package com.talrato.moment.sdk.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TagSearchResult$$Parcelable
    implements Parcelable, ParcelWrapper<TagSearchResult>
{

    public TagSearchResult$$Parcelable(TagSearchResult tagsearchresult)
    {
        tagSearchResult = tagsearchresult;
    }

    public int describeContents()
    {
        return 0;
    }

    public TagSearchResult getParcel()
    {
        return tagSearchResult;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(tagSearchResult, parcel, i, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<TagSearchResult$$Parcelable> CREATOR = new android.os.Parcelable.Creator<TagSearchResult$$Parcelable>() {

        public TagSearchResult$$Parcelable createFromParcel(Parcel parcel)
        {
            return new TagSearchResult$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public TagSearchResult$$Parcelable[] newArray(int i)
        {
            return new TagSearchResult$$Parcelable[i];
        }

    }
;
    private TagSearchResult tagSearchResult;

    public static TagSearchResult read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        // A seen id returns the existing instance. A still-reserved id means the object is being
        // built and cannot be returned yet, so reading stops with an exception.
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (TagSearchResult)identityMap.get(i);
        } else
        {
            // The empty instance is reserved and mapped first, then stored under the parcel's id
            // once its fields are filled.
            int j = identityMap.reserve();
            TagSearchResult tagsearchresult = new TagSearchResult();
            identityMap.put(j, tagsearchresult);
            tagsearchresult.count = parcel.readInt();
            tagsearchresult.tag = parcel.readString();
            tagsearchresult.category = parcel.readString();
            identityMap.put(i, tagsearchresult);
            return tagsearchresult;
        }
    }

    public static void write(TagSearchResult tagsearchresult, Parcel parcel, int i, IdentityCollection identityMap)
    {
        int j = identityMap.getKey(tagsearchresult);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            // put assigns and returns the new id, which read consumes first. The three fields must
            // follow in the order read takes them.
            parcel.writeInt(identityMap.put(tagsearchresult));
            parcel.writeInt(tagsearchresult.count);
            parcel.writeString(tagsearchresult.tag);
            parcel.writeString(tagsearchresult.category);
        }
    }
}
