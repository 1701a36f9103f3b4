/*
 * Writes a RecommendUser, with its inherited User fields and its list of feeds, into an Android
 * Parcel and reads it back. write and read walk the same fixed field order: identity, feeds, uid,
 * isBot, notification, isFollowing, color, isBiz, stats, wasBiz, profile, name, id,
 * recentPostCount. Nested objects go through the Feed, User$NotificationState, User$Stats and
 * Profile parcel helpers with one shared IdentityCollection, so an object seen twice in one parcel
 * is written once and read back as one instance. A field left out of either method is not carried
 * across.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RecommendUser$$Parcelable
    implements Parcelable, ParcelWrapper<RecommendUser>
{
    private RecommendUser recommendUser$$0;
    public static final Parcelable.Creator<RecommendUser$$Parcelable> CREATOR = new Parcelable.Creator<RecommendUser$$Parcelable>() {
        @Override
        public RecommendUser$$Parcelable[] newArray(int size) {
            return new RecommendUser$$Parcelable[size];
        }

        @Override
        public RecommendUser$$Parcelable createFromParcel(Parcel parcel) {
            // Each unparcel begins with an empty identity map.
            return new RecommendUser$$Parcelable(RecommendUser$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    public RecommendUser$$Parcelable(RecommendUser recommendUser$$2) {
        recommendUser$$0 = recommendUser$$2;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        RecommendUser$$Parcelable.write(recommendUser$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(RecommendUser recommendUser$$2, Parcel parcel, int flags, IdentityCollection identityMap$$1) {
        int identity = identityMap$$1.getKey(recommendUser$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The identity is written first so that read can register the instance before
            // recursing into nested objects.
            parcel.writeInt(identityMap$$1.put(recommendUser$$2));
            // -1 marks a null list
            if (recommendUser$$2.feeds == null) {
                parcel.writeInt(-1);
            } else {
                // A non-null list writes its size and then each feed in order; an empty list
                // writes just 0.
                parcel.writeInt(recommendUser$$2.feeds.size());
                Iterator<Feed> iterator$$0 = recommendUser$$2.feeds.iterator();
                while (iterator$$0.hasNext()) {
                    Feed$$Parcelable.write(iterator$$0.next(), parcel, flags, identityMap$$1);
                }
            }
            parcel.writeString(recommendUser$$2.uid);
            // Booleans are stored as the ints 1 or 0, and read turns only 1 back into true.
            parcel.writeInt(recommendUser$$2.isBot ? 1 : 0);
            // The nested helpers get the same identity map, so a notification or stats object
            // already written elsewhere in this parcel is stored only as its identity.
            User$NotificationState$$Parcelable.write(recommendUser$$2.notification, parcel, flags, identityMap$$1);
            parcel.writeInt(recommendUser$$2.isFollowing ? 1 : 0);
            parcel.writeString(recommendUser$$2.color);
            parcel.writeInt(recommendUser$$2.isBiz ? 1 : 0);
            User$Stats$$Parcelable.write(recommendUser$$2.stats, parcel, flags, identityMap$$1);
            parcel.writeInt(recommendUser$$2.wasBiz ? 1 : 0);
            Profile$$Parcelable.write(recommendUser$$2.profile, parcel, flags, identityMap$$1);
            parcel.writeString(recommendUser$$2.name);
            parcel.writeString(recommendUser$$2.id);
            parcel.writeInt(recommendUser$$2.recentPostCount);
        }
    }

    public RecommendUser getParcel() {
        return recommendUser$$0;
    }

    public static RecommendUser read(Parcel parcel, IdentityCollection identityMap$$1) {
        int identity = parcel.readInt();
        // A known identity returns the already restored object; a reserved one signals an instance
        // loop and aborts reading.
        if (identityMap$$1.containsKey(identity)) {
            if (identityMap$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (RecommendUser) identityMap$$1.get(identity);
            }
        } else {
            RecommendUser recommendUser$$0 = new RecommendUser();
            // The instance is registered before any field is read so that nested reads pointing
            // back to it can resolve it.
            int key = identityMap$$1.reserve();
            identityMap$$1.put(key, recommendUser$$0);
            int size = parcel.readInt();
            List<Feed> list = null;
            // A size of -1 restores a null feeds list; 0 restores an empty one.
            if (size >= 0) {
                list = new ArrayList<Feed>(size);
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    list.add(Feed$$Parcelable.read(parcel, identityMap$$1));
                    i++;
                }
            }
            recommendUser$$0.feeds = list;
            recommendUser$$0.uid = parcel.readString();
            // Reads follow the write order field by field; one mismatch would shift every later
            // value.
            recommendUser$$0.isBot = parcel.readInt() == 1;
            recommendUser$$0.notification = User$NotificationState$$Parcelable.read(parcel, identityMap$$1);
            recommendUser$$0.isFollowing = parcel.readInt() == 1;
            recommendUser$$0.color = parcel.readString();
            recommendUser$$0.isBiz = parcel.readInt() == 1;
            recommendUser$$0.stats = User$Stats$$Parcelable.read(parcel, identityMap$$1);
            recommendUser$$0.wasBiz = parcel.readInt() == 1;
            recommendUser$$0.profile = Profile$$Parcelable.read(parcel, identityMap$$1);
            recommendUser$$0.name = parcel.readString();
            recommendUser$$0.id = parcel.readString();
            recommendUser$$0.recentPostCount = parcel.readInt();
            RecommendUser recommendUser$$1 = recommendUser$$0;
            // The parcel's identity now maps to the finished instance for later references.
            identityMap$$1.put(identity, recommendUser$$1);
            return recommendUser$$1;
        }
    }

}
