/*
 * Writes a RecentPlaceStory into an Android Parcel and reads it back, keeping object identity
 * through an IdentityCollection shared with the Feed writer and reader. Each story goes out as an
 * identity key. The first time a story is met, a count of its feeds follows (-1 for a null list),
 * then each Feed. Reading mirrors that order: a key already known returns the story built before
 * it, and a new key builds the story and reads its feeds. CREATOR and writeToParcel each start
 * with a fresh IdentityCollection.
 */
package com.talrato.moment.sdk.model.story;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RecentPlaceStory$$Parcelable
    implements Parcelable, ParcelWrapper<RecentPlaceStory>
{

    private RecentPlaceStory placeStory$$0;
    public static final Parcelable.Creator<RecentPlaceStory$$Parcelable> CREATOR = new Parcelable.Creator<RecentPlaceStory$$Parcelable>() {

        @Override
        public RecentPlaceStory$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            return new RecentPlaceStory$$Parcelable(RecentPlaceStory$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public RecentPlaceStory$$Parcelable[] newArray(int size)
        {
            return new RecentPlaceStory$$Parcelable[size];
        }

    }
;

    public RecentPlaceStory$$Parcelable(RecentPlaceStory placeStory$$2)
    {
        placeStory$$0 = placeStory$$2;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags)
    {
        write(placeStory$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(RecentPlaceStory placeStory$$1, Parcel parcel$$2, int flags, IdentityCollection identityCollection$$1)
    {
        // getKey gives -1 for a story not yet written to this collection; a story met again goes
        // out as just its key, so a shared reference is not written twice.
        int identity$$0 = identityCollection$$1.getKey(placeStory$$1);
        if (identity$$0 != -1)
        {
            parcel$$2.writeInt(identity$$0);
        } else
        {
            parcel$$2.writeInt(identityCollection$$1.put(placeStory$$1));
            if (placeStory$$1.feeds == null)
            {
                // -1 marks a null feeds list, so the reader can tell it apart from an empty list,
                // which is written as count 0.
                parcel$$2.writeInt(-1);
            } else
            {
                parcel$$2.writeInt(placeStory$$1.feeds.size());
                java.util.Iterator i$$0 = placeStory$$1.feeds.iterator();
                do
                {
                    if (!i$$0.hasNext())
                    {
                        break;
                    }
                    Feed feed$$0 = (Feed)i$$0.next();
                    // Each feed writes with the same identity collection, so a feed already
                    // written elsewhere in this parcel goes out as its key only.
                    Feed$$Parcelable.write(feed$$0, parcel$$2, flags, identityCollection$$1);
                } while (true);
            }
        }
    }

    @Override
    public RecentPlaceStory getParcel()
    {
        return placeStory$$0;
    }

    public static RecentPlaceStory read(Parcel parcel$$3, IdentityCollection identityCollection$$3)
    {
        int identity$$1 = parcel$$3.readInt();
        // A known key means the story was read earlier in this parcel; a key that is still
        // reserved belongs to a story whose build has not finished, so it cannot be returned.
        if (identityCollection$$3.containsKey(identity$$1))
        {
            if (identityCollection$$3.isReserved(identity$$1))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (RecentPlaceStory)identityCollection$$3.get(identity$$1);
            }
        } else
        {
            int key$$1 = identityCollection$$3.reserve();
            RecentPlaceStory placeStory$$3 = new RecentPlaceStory();
            // The story is registered before its feeds are read, so the feed reads share a
            // collection that already holds it.
            identityCollection$$3.put(key$$1, placeStory$$3);
            int i$$2 = parcel$$3.readInt();
            ArrayList<Feed> list$$2;
            // A negative count stands for the null list that write marks with -1; a count of 0
            // gives an empty list.
            if (i$$2 < 0)
            {
                list$$2 = null;
            } else
            {
                list$$2 = new ArrayList<Feed>(i$$2);
                for (int i$$3 = 0; i$$3 < i$$2; i$$3++)
                {
                    list$$2.add(Feed$$Parcelable.read(parcel$$3, identityCollection$$3));
                }

            }
            placeStory$$3.feeds = list$$2;
            // Registers the story under the key read from the parcel, the key that later
            // references to the same story carry.
            identityCollection$$3.put(identity$$1, placeStory$$3);
            return placeStory$$3;
        }
    }

}
