/*
 * Parcels GeoInfo.MoreDetail as a queried flag followed by three lists: recent visits, nearby
 * feeds and tags. Each list is written as a count and then its elements, using the element type's
 * wrapper. A count of -1 stands for a null list, which keeps null and empty distinct: null writes
 * -1 and reads back as null, while an empty list writes 0 and reads back as an empty ArrayList.
 * All elements share the one IdentityCollection of the enclosing pass, so a story or feed that
 * also appears elsewhere in the same parcel is written once and read as the same instance. The
 * read order must match the write order.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.PopularTag;
import com.talrato.moment.sdk.model.PopularTag$$Parcelable;
import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;
import com.talrato.moment.sdk.model.poi.GeoInfo.MoreDetail;
import com.talrato.moment.sdk.model.story.UserStory;
import com.talrato.moment.sdk.model.story.UserStory$$Parcelable;

import java.util.ArrayList;
import java.util.Iterator;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class GeoInfo$MoreDetail$$Parcelable
    implements Parcelable, ParcelWrapper<MoreDetail>
{

    public GeoInfo$MoreDetail$$Parcelable(MoreDetail moredetail)
    {
        moreDetail = moredetail;
    }

    public int describeContents()
    {
        return 0;
    }

    public MoreDetail getParcel()
    {
        return moreDetail;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(moreDetail, parcel, flags, new IdentityCollection());
    }

    public static void write(MoreDetail moredetail, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // A known object writes just its existing key; a new one gets a fresh key and then the
        // body.
        int key = identityMap.getKey(moredetail);
        if(key != -1)
        {
            parcel.writeInt(key);
        } else
        {
            parcel.writeInt(identityMap.put(moredetail));
            int queried;
            if(moredetail.queried)
                queried = 1;
            else
                queried = 0;
            parcel.writeInt(queried);
            // -1 marks a null list. For example, three visits write 3 followed by three UserStory
            // entries.
            if(moredetail.recentVisits == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(moredetail.recentVisits.size());
                // The element write sits in the for loop's update clause, so each iteration writes
                // one story, in iteration order.
                for(Iterator visitIterator = moredetail.recentVisits.iterator(); visitIterator.hasNext(); UserStory$$Parcelable.write((UserStory)visitIterator.next(), parcel, flags, identityMap));
            }
            if(moredetail.nearby == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(moredetail.nearby.size());
                // Nearby feeds go out in iteration order, and read restores them in that same
                // order.
                for(Iterator feedIterator = moredetail.nearby.iterator(); feedIterator.hasNext(); Feed$$Parcelable.write((Feed)feedIterator.next(), parcel, flags, identityMap));
            }
            if(moredetail.tags == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(moredetail.tags.size());
                // Tags follow the feeds; this is the last block of the body, and read consumes it
                // last.
                for(Iterator tagIterator = moredetail.tags.iterator(); tagIterator.hasNext(); PopularTag$$Parcelable.write((PopularTag)tagIterator.next(), parcel, flags, identityMap));
            }
        }
    }

    public static MoreDetail read(Parcel parcel, IdentityCollection identityMap)
    {
        // Throws ParcelerRuntimeException for a key that is reserved but unfilled, and returns the
        // earlier instance for any other known key.
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (MoreDetail)identityMap.get(identity);
            }
        } else
        {
            int reservation = identityMap.reserve();
            MoreDetail moredetail = new MoreDetail();
            // The object is registered under the reservation before its lists are read, and under
            // the parcel key once filled.
            identityMap.put(reservation, moredetail);
            boolean queried;
            int visitCount;
            ArrayList visits;
            int visitIndex;
            int feedCount;
            ArrayList feeds;
            int feedIndex;
            ArrayList tags;
            int tagCount;
            int tagIndex;
            if(parcel.readInt() == 1)
                queried = true;
            else
                queried = false;
            moredetail.queried = queried;
            visitCount = parcel.readInt();
            // Any negative count yields null, not just -1; a count of 0 yields an empty list.
            if(visitCount < 0)
            {
                visits = null;
            } else
            {
                // The list is sized to the count read. For example, 2 gives capacity 2 and exactly
                // two UserStory reads.
                visits = new ArrayList(visitCount);
                visitIndex = 0;
                while(visitIndex < visitCount) 
                {
                    visits.add(UserStory$$Parcelable.read(parcel, identityMap));
                    visitIndex++;
                }
            }
            moredetail.recentVisits = visits;
            feedCount = parcel.readInt();
            if(feedCount < 0)
            {
                feeds = null;
            } else
            {
                feeds = new ArrayList(feedCount);
                feedIndex = 0;
                while(feedIndex < feedCount) 
                {
                    feeds.add(Feed$$Parcelable.read(parcel, identityMap));
                    feedIndex++;
                }
            }
            moredetail.nearby = feeds;
            tagCount = parcel.readInt();
            // Tags are read third, after visits and feeds, matching the write order.
            if(tagCount < 0)
            {
                tags = null;
            } else
            {
                tags = new ArrayList(tagCount);
                tagIndex = 0;
                while(tagIndex < tagCount) 
                {
                    tags.add(PopularTag$$Parcelable.read(parcel, identityMap));
                    tagIndex++;
                }
            }
            moredetail.tags = tags;
            identityMap.put(identity, moredetail);
            return moredetail;
        }
    }

    public static final android.os.Parcelable.Creator<GeoInfo$MoreDetail$$Parcelable> CREATOR = new android.os.Parcelable.Creator<GeoInfo$MoreDetail$$Parcelable>() {

        public GeoInfo$MoreDetail$$Parcelable createFromParcel(Parcel parcel)
        {
            return new GeoInfo$MoreDetail$$Parcelable(GeoInfo$MoreDetail$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public GeoInfo$MoreDetail$$Parcelable[] newArray(int size)
        {
            return new GeoInfo$MoreDetail$$Parcelable[size];
        }
    };
    private MoreDetail moreDetail;

}
