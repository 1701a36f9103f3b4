/*
 * Moves a Feed.CollectedBy through an Android Parcel: after the identity key come is_collect as 1
 * or 0, count, and the user handed to User's wrapper. write and read keep that order, and a key
 * already in the collection stands for an instance written or read earlier, so a shared object is
 * not duplicated. The Feed wrapper calls the static methods with its own collection; writeToParcel
 * and CREATOR start a fresh one.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Feed$CollectedBy$$Parcelable implements Parcelable, ParcelWrapper<Feed.CollectedBy> {
    private Feed.CollectedBy collectedBy;

    public Feed$CollectedBy$$Parcelable(Feed.CollectedBy collectedBy) {
        this.collectedBy = collectedBy;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        write(collectedBy, out, flags, new IdentityCollection());
    }

    /**
     * The first int is always a key; only when getKey returns -1 does put assign a new key and the
     * three fields follow.
     */
    public static void write(Feed.CollectedBy collectedBy, Parcel out, int flags, IdentityCollection identity) {
        int key = identity.getKey(collectedBy);
        if (key != -1) {
            out.writeInt(key);
        } else {
            out.writeInt(identity.put(collectedBy));
            out.writeInt(collectedBy.is_collect ? 1 : 0);
            out.writeInt(collectedBy.count);
            // The user's data goes through User's own wrapper, which receives the caller's
            // collection rather than a new one, so read must call User's read at the same point.
            User$$Parcelable.write(collectedBy.user, out, flags, identity);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Feed.CollectedBy getParcel() {
        return collectedBy;
    }

    public static final Creator<Feed$CollectedBy$$Parcelable> CREATOR = new Creator<Feed$CollectedBy$$Parcelable>() {
        @Override
        public Feed$CollectedBy$$Parcelable createFromParcel(Parcel in) {
            return new Feed$CollectedBy$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public Feed$CollectedBy$$Parcelable[] newArray(int size) {
            return new Feed$CollectedBy$$Parcelable[size];
        }
    };

    public static Feed.CollectedBy read(Parcel in, IdentityCollection identity) {
        int key = in.readInt();
        if (identity.containsKey(key)) {
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Feed.CollectedBy) identity.get(key);
        }
        int reservation = identity.reserve();
        Feed.CollectedBy collectedBy = new Feed.CollectedBy();
        // The instance enters the collection before its fields are read, so it is already
        // registered while the nested User is read.
        identity.put(reservation, collectedBy);
        collectedBy.is_collect = in.readInt() == 1;
        collectedBy.count = in.readInt();
        collectedBy.user = User$$Parcelable.read(in, identity);
        identity.put(key, collectedBy);
        return collectedBy;
    }
}
