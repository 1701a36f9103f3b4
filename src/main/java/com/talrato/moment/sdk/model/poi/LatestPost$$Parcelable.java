/*
 * Writes a LatestPost to a Parcel as an identity id, then createdAt, caption and id, and reads
 * them back in that order into a new LatestPost. A post already handled within the same
 * IdentityCollection travels as its id alone and resolves to the shared instance. CREATOR and
 * writeToParcel each start a new collection.
 */
package com.talrato.moment.sdk.model.poi;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class LatestPost$$Parcelable implements Parcelable, ParcelWrapper<LatestPost> {
    public static final Parcelable.Creator<LatestPost$$Parcelable> CREATOR = new Parcelable.Creator<LatestPost$$Parcelable>() {
        public LatestPost$$Parcelable createFromParcel(Parcel parcel) {
            return new LatestPost$$Parcelable(LatestPost$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public LatestPost$$Parcelable[] newArray(int size) {
            return new LatestPost$$Parcelable[size];
        }
    };
    private LatestPost latestPost$$0;

    public LatestPost$$Parcelable(LatestPost post) {
        this.latestPost$$0 = post;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.latestPost$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(LatestPost post, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this post has not yet been seen in the current pass.
        int identity = identityMap.getKey(post);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(post));
            // The field order must match read exactly: the long first, then caption, then id.
            parcel.writeLong(post.createdAt);
            parcel.writeString(post.caption);
            parcel.writeString(post.id);
        }
    }

    public int describeContents() {
        return 0;
    }

    public LatestPost getParcel() {
        return this.latestPost$$0;
    }

    public static LatestPost read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        LatestPost post;
        if (identityMap.containsKey(identity)) {
            // A reserved id whose object is unfinished means the post was reached again while it
            // was still being rebuilt.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (LatestPost)identityMap.get(identity);
            }
        } else {
            // The blank post is reserved and registered before its fields are read. It is
            // registered again under the parcel's id once its fields are filled.
            int reservation = identityMap.reserve();
            post = new LatestPost();
            identityMap.put(reservation, post);
            post.createdAt = parcel.readLong();
            post.caption = parcel.readString();
            post.id = parcel.readString();
            identityMap.put(identity, post);
            return post;
        }
    }
}
