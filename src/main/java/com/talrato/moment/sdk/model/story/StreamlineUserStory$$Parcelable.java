/*
 * Moves a StreamlineUserStory through an Android Parcel as an identity key, the user via
 * User$$Parcelable, the feed count and then each feed via Feed$$Parcelable; read expects exactly
 * this order. One IdentityCollection is shared by every nested write or read, so an instance
 * repeated anywhere in the graph is written in full once and then only by key.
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

public class StreamlineUserStory$$Parcelable
    implements Parcelable, ParcelWrapper<StreamlineUserStory>
{

    private StreamlineUserStory streamlineUserStory$$0;
    public static final Parcelable.Creator<StreamlineUserStory$$Parcelable> CREATOR = new Parcelable.Creator<StreamlineUserStory$$Parcelable>() {

        @Override
        public StreamlineUserStory$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            // Each parcel gets its own IdentityCollection, so keys never refer across parcels.
            return new StreamlineUserStory$$Parcelable(StreamlineUserStory$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public StreamlineUserStory$$Parcelable[] newArray(int size)
        {
            return new StreamlineUserStory$$Parcelable[size];
        }

    }
;

    public StreamlineUserStory$$Parcelable(StreamlineUserStory streamlineUserStory$$2)
    {
        streamlineUserStory$$0 = streamlineUserStory$$2;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags)
    {
        // The collection created here is passed down to the user and feed writers.
        write(streamlineUserStory$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(StreamlineUserStory streamlineUserStory$$1, Parcel parcel$$2, int flags, IdentityCollection identityCollection$$1)
    {
        // -1 means this instance is new; otherwise only its key is written and nothing else.
        int identity$$0 = identityCollection$$1.getKey(streamlineUserStory$$1);
        if (identity$$0 != -1)
        {
            parcel$$2.writeInt(identity$$0);
        } else
        {
            parcel$$2.writeInt(identityCollection$$1.put(streamlineUserStory$$1));
            // The user comes before the feeds; swapping these writes without changing read would
            // misread the stream.
            com.talrato.moment.sdk.model.User$$Parcelable.write(streamlineUserStory$$1.user, parcel$$2, flags, identityCollection$$1);
            if (streamlineUserStory$$1.feeds == null)
            {
                // -1 marks a null list, keeping it distinct from an empty one.
                parcel$$2.writeInt(-1);
            } else
            {
                parcel$$2.writeInt(streamlineUserStory$$1.feeds.size());
                java.util.Iterator i$$0 = streamlineUserStory$$1.feeds.iterator();
                do
                {
                    if (!i$$0.hasNext())
                    {
                        break;
                    }
                    Feed feed$$0 = (Feed)i$$0.next();
                    Feed$$Parcelable.write(feed$$0, parcel$$2, flags, identityCollection$$1);
                } while (true);
            }
        }
    }

    @Override
    public StreamlineUserStory getParcel()
    {
        return streamlineUserStory$$0;
    }

    public static StreamlineUserStory read(Parcel parcel$$3, IdentityCollection identityCollection$$3)
    {
        int identity$$1 = parcel$$3.readInt();
        if (identityCollection$$3.containsKey(identity$$1))
        {
            // The key is still reserved while this instance's own fields are being read, so a loop
            // back to it fails here.
            if (identityCollection$$3.isReserved(identity$$1))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (StreamlineUserStory)identityCollection$$3.get(identity$$1);
            }
        } else
        {
            // The object is reachable under a reserved key while user and feeds are read, then
            // stored under the stream's key so later back-references return this same instance.
            int key$$1 = identityCollection$$3.reserve();
            StreamlineUserStory streamlineUserStory$$3 = new StreamlineUserStory();
            identityCollection$$3.put(key$$1, streamlineUserStory$$3);
            streamlineUserStory$$3.user = com.talrato.moment.sdk.model.User$$Parcelable.read(parcel$$3, identityCollection$$3);
            int i$$2 = parcel$$3.readInt();
            ArrayList<Feed> list$$2;
            // Example: count -1 gives null feeds, 0 an empty list, and 2 reads two feeds.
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
            streamlineUserStory$$3.feeds = list$$2;
            identityCollection$$3.put(identity$$1, streamlineUserStory$$3);
            return streamlineUserStory$$3;
        }
    }

}
