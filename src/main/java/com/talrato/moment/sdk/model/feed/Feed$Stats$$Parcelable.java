/*
 * Carries a Feed.Stats through an Android Parcel as three ints after the identity key, in the
 * order replies, views, likes, with write and read keeping that order. The Feed wrapper calls
 * these static methods with its shared IdentityCollection; writeToParcel and CREATOR start a fresh
 * one for a Stats sent alone.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Feed$Stats$$Parcelable implements Parcelable, ParcelWrapper<Feed.Stats> {
    private Feed.Stats stats;

    public Feed$Stats$$Parcelable(Feed.Stats stats) {
        this.stats = stats;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        write(stats, out, flags, new IdentityCollection());
    }

    public static void write(Feed.Stats stats, Parcel out, int flags, IdentityCollection identity) {
        int key = identity.getKey(stats);
        if (key != -1) {
            out.writeInt(key);
        } else {
            out.writeInt(identity.put(stats));
            // This order differs from the JSON array order likes, replies, views that Stats itself
            // uses; only write and read here must agree.
            out.writeInt(stats.replies);
            out.writeInt(stats.views);
            out.writeInt(stats.likes);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Feed.Stats getParcel() {
        return stats;
    }

    public static final Creator<Feed$Stats$$Parcelable> CREATOR = new Creator<Feed$Stats$$Parcelable>() {
        @Override
        public Feed$Stats$$Parcelable createFromParcel(Parcel in) {
            return new Feed$Stats$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public Feed$Stats$$Parcelable[] newArray(int size) {
            return new Feed$Stats$$Parcelable[size];
        }
    };

    public static Feed.Stats read(Parcel in, IdentityCollection identity) {
        int key = in.readInt();
        if (identity.containsKey(key)) {
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Feed.Stats) identity.get(key);
        }
        int reservation = identity.reserve();
        Feed.Stats stats = new Feed.Stats();
        identity.put(reservation, stats);
        // A key seen earlier returns before this point, so these three ints are read only for a
        // new instance, matching the three written by write.
        stats.replies = in.readInt();
        stats.views = in.readInt();
        stats.likes = in.readInt();
        identity.put(key, stats);
        return stats;
    }
}
