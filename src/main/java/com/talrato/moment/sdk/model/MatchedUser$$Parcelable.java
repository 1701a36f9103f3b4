/*
 * Parcels a MatchedUser, writing its own provider, feeds and source along with the User fields it
 * inherits, such as notification state, stats and profile, which go through their own helpers.
 * write and read walk the fields in one fixed order and share an IdentityCollection, so a nested
 * object referenced twice is written once and rebuilt as a single instance. Any change to the
 * field sequence on one side must be mirrored on the other.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed;
import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MatchedUser$$Parcelable implements Parcelable, ParcelWrapper<MatchedUser> {
    private MatchedUser matchedUser;

    public MatchedUser$$Parcelable(MatchedUser matchedUser) {
        this.matchedUser = matchedUser;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(matchedUser, parcel, flags, new IdentityCollection());
    }

    /**
     * A MatchedUser already written in this pass is emitted as its identity key alone, with no
     * fields after it.
     */
    public static void write(MatchedUser matchedUser, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(matchedUser);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(matchedUser));
        MatchedUser.Provider provider = matchedUser.provider;
        // The provider is stored by constant name, or as a null string when unset.
        parcel.writeString(provider == null ? null : provider.name());
        // A size of -1 stands for a null feeds list, so null and empty survive the round trip as
        // different values.
        if (matchedUser.feeds == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(matchedUser.feeds.size());
            for (Feed feed : matchedUser.feeds) {
                Feed$$Parcelable.write(feed, parcel, flags, identityMap);
            }
        }
        parcel.writeString(matchedUser.source);
        parcel.writeString(matchedUser.uid);
        parcel.writeInt(matchedUser.isBot ? 1 : 0);
        // Inherited nested objects share the same identityMap, so instances referenced elsewhere
        // in the graph are not duplicated.
        User$NotificationState$$Parcelable.write(matchedUser.notification, parcel, flags, identityMap);
        parcel.writeInt(matchedUser.isFollowing ? 1 : 0);
        parcel.writeString(matchedUser.color);
        parcel.writeInt(matchedUser.isBiz ? 1 : 0);
        User$Stats$$Parcelable.write(matchedUser.stats, parcel, flags, identityMap);
        parcel.writeInt(matchedUser.wasBiz ? 1 : 0);
        Profile$$Parcelable.write(matchedUser.profile, parcel, flags, identityMap);
        parcel.writeString(matchedUser.name);
        parcel.writeString(matchedUser.id);
        parcel.writeInt(matchedUser.recentPostCount);
    }

    public MatchedUser getParcel() {
        return this.matchedUser;
    }

    public static MatchedUser read(Parcel parcel, IdentityCollection identityMap) {
        ArrayList<Feed> arrayList;
        // A completed key returns the cached instance. A key still reserved means a loop during
        // construction, and reading stops with an exception.
        int _feeds = parcel.readInt();
        if (identityMap.containsKey(_feeds)) {
            if (!identityMap.isReserved(_feeds)) {
                return (MatchedUser) identityMap.get(_feeds);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new instance is put in the map under a reserved key before any field is read, and
        // under the parcel's key at the end.
        int key = identityMap.reserve();
        MatchedUser matchedUser = new MatchedUser();
        identityMap.put(key, matchedUser);
        String str = parcel.readString();
        // An unknown provider name makes valueOf throw IllegalArgumentException.
        matchedUser.provider = str == null ? null : MatchedUser.Provider.valueOf(str);
        int _feeds2 = parcel.readInt();
        // A negative count restores null feeds, matching the -1 written for null.
        if (_feeds2 < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>(_feeds2);
            for (int i_feeds = 0; i_feeds < _feeds2; i_feeds++) {
                arrayList.add(Feed$$Parcelable.read(parcel, identityMap));
            }
        }
        matchedUser.feeds = arrayList;
        matchedUser.source = parcel.readString();
        matchedUser.uid = parcel.readString();
        matchedUser.isBot = parcel.readInt() == 1;
        matchedUser.notification = User$NotificationState$$Parcelable.read(parcel, identityMap);
        matchedUser.isFollowing = parcel.readInt() == 1;
        matchedUser.color = parcel.readString();
        matchedUser.isBiz = parcel.readInt() == 1;
        matchedUser.stats = User$Stats$$Parcelable.read(parcel, identityMap);
        matchedUser.wasBiz = parcel.readInt() == 1;
        matchedUser.profile = Profile$$Parcelable.read(parcel, identityMap);
        matchedUser.name = parcel.readString();
        matchedUser.id = parcel.readString();
        matchedUser.recentPostCount = parcel.readInt();
        identityMap.put(_feeds, matchedUser);
        return matchedUser;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MatchedUser$$Parcelable> CREATOR = new Parcelable.Creator<MatchedUser$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public MatchedUser$$Parcelable createFromParcel(Parcel parcel) {
            // Each platform read starts a fresh IdentityCollection.
            return new MatchedUser$$Parcelable(MatchedUser$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public MatchedUser$$Parcelable[] newArray(int size) {
            return new MatchedUser$$Parcelable[size];
        }
    };
}
