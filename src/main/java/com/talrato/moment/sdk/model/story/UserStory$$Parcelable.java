/*
 * Moves a UserStory through an Android Parcel: an identity key, then the user via
 * User$$Parcelable, then a feed count and each feed via Feed$$Parcelable, read back in that same
 * order. The IdentityCollection passed through every call records instances already handled, so a
 * shared user or feed is written once and referenced by key afterward.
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

public class UserStory$$Parcelable
    implements Parcelable, ParcelWrapper<UserStory>
{

    private UserStory userStory$$0;
    public static final Parcelable.Creator<UserStory$$Parcelable> CREATOR = new Parcelable.Creator<UserStory$$Parcelable>() {

        @Override
        public UserStory$$Parcelable createFromParcel(Parcel parcel$$0)
        {
            // A new IdentityCollection per parcel scopes keys to this parcel alone.
            return new UserStory$$Parcelable(UserStory$$Parcelable.read(parcel$$0, new IdentityCollection()));
        }

        @Override
        public UserStory$$Parcelable[] newArray(int size)
        {
            return new UserStory$$Parcelable[size];
        }

    }
;

    public UserStory$$Parcelable(UserStory userStory$$2)
    {
        userStory$$0 = userStory$$2;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags)
    {
        write(userStory$$0, parcel$$1, flags, new IdentityCollection());
    }

    public static void write(UserStory userStory$$1, Parcel parcel$$2, int flags, IdentityCollection identityCollection$$1)
    {
        // A key other than -1 means this story was already written in this parcel, so only the key
        // goes out.
        int identity$$0 = identityCollection$$1.getKey(userStory$$1);
        if (identity$$0 != -1)
        {
            parcel$$2.writeInt(identity$$0);
        } else
        {
            // The key is written first so read can register the instance before its fields.
            parcel$$2.writeInt(identityCollection$$1.put(userStory$$1));
            com.talrato.moment.sdk.model.User$$Parcelable.write(userStory$$1.user, parcel$$2, flags, identityCollection$$1);
            if (userStory$$1.feeds == null)
            {
                // -1 encodes null feeds; 0 would mean an empty list.
                parcel$$2.writeInt(-1);
            } else
            {
                parcel$$2.writeInt(userStory$$1.feeds.size());
                java.util.Iterator i$$0 = userStory$$1.feeds.iterator();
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
    public UserStory getParcel()
    {
        return userStory$$0;
    }

    public static UserStory read(Parcel parcel$$3, IdentityCollection identityCollection$$3)
    {
        int identity$$1 = parcel$$3.readInt();
        if (identityCollection$$3.containsKey(identity$$1))
        {
            // Reserved means reading of this instance has started but not finished, so returning
            // it would hand out a partly built object.
            if (identityCollection$$3.isReserved(identity$$1))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (UserStory)identityCollection$$3.get(identity$$1);
            }
        } else
        {
            // Registered under a reserved key before user and feeds are read, then under the
            // stream key once complete.
            int key$$1 = identityCollection$$3.reserve();
            UserStory userStory$$3 = new UserStory();
            identityCollection$$3.put(key$$1, userStory$$3);
            // The user is read before the count because write emitted it first.
            userStory$$3.user = com.talrato.moment.sdk.model.User$$Parcelable.read(parcel$$3, identityCollection$$3);
            int i$$2 = parcel$$3.readInt();
            ArrayList<Feed> list$$2;
            // Example: -1 yields null feeds, 0 an empty list, and 4 reads four feeds in written
            // order.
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
            userStory$$3.feeds = list$$2;
            identityCollection$$3.put(identity$$1, userStory$$3);
            return userStory$$3;
        }
    }

}
