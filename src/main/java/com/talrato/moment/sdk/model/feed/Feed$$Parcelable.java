/*
 * Carries a Feed across Android Parcels: write emits an identity key and then each field in a
 * fixed order, and read consumes the same order to rebuild the Feed. Booleans travel as ints 1 and
 * 0, plain fields use Parcel's own methods, and nested objects go through their own wrappers'
 * static write and read with one IdentityCollection shared across the whole Feed. writeToParcel
 * and CREATOR are the entry points Android calls; each starts a fresh collection, and getParcel
 * returns the wrapped Feed.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Tags;
import com.talrato.moment.sdk.model.poi.GeoInfo$$Parcelable;
import com.talrato.moment.service.publish.PublishTask$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Feed$$Parcelable implements Parcelable, ParcelWrapper<Feed> {
    private Feed feed;

    public Feed$$Parcelable(Feed feed) {
        this.feed = feed;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        write(feed, out, flags, new IdentityCollection());
    }

    /**
     * A Feed already in the collection is written as its key alone; a new one gets a key from put,
     * followed by its fields.
     */
    public static void write(Feed feed, Parcel out, int flags, IdentityCollection identity) {
        int key = identity.getKey(feed);
        if (key != -1) {
            out.writeInt(key);
        } else {
            out.writeInt(identity.put(feed));
            out.writeInt(feed._uploadingProgress);
            // The two tag sets use Java serialization through writeSerializable instead of a
            // wrapper, so the identity collection does not track them and read gets new objects
            // cast to Tags.
            out.writeSerializable(feed.hashtags);
            out.writeSerializable(feed.usertags);
            out.writeString(feed.description);
            // Nested objects are handed to their own wrappers with the same collection, so an
            // instance shared between fields is written once and read back as one object; read
            // must call these wrappers in the same order.
            FeedSource$$Parcelable.write(feed.source, out, flags, identity);
            out.writeInt(feed.isPopIn ? 1 : 0);
            PublishTask$$Parcelable.write(feed.failedTask, out, flags, identity);
            GeoInfo$$Parcelable.write(feed.geo, out, flags, identity);
            Attachment$$Parcelable.write(feed.attachment, out, flags, identity);
            out.writeInt(feed._isMute ? 1 : 0);
            Feed$Stats$$Parcelable.write(feed.stats, out, flags, identity);
            out.writeString(feed.provider);
            out.writeString(feed.showroomId);
            out.writeString(feed.id);
            Feed$CollectedBy$$Parcelable.write(feed.collectedBy, out, flags, identity);
            out.writeInt(feed.isFavorite ? 1 : 0);
            out.writeInt(feed._isSelected ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Feed getParcel() {
        return feed;
    }

    public static final Creator<Feed$$Parcelable> CREATOR = new Creator<Feed$$Parcelable>() {
        @Override
        public Feed$$Parcelable createFromParcel(Parcel in) {
            return new Feed$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public Feed$$Parcelable[] newArray(int size) {
            return new Feed$$Parcelable[size];
        }
    };

    /**
     * Mirrors write step for step: moving or adding a field on one side only shifts every later
     * value, and they are read into the wrong fields.
     */
    public static Feed read(Parcel in, IdentityCollection identity) {
        int key = in.readInt();
        if (identity.containsKey(key)) {
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Feed) identity.get(key);
        }
        int reservation = identity.reserve();
        Feed feed = new Feed();
        // The Feed is registered before its nested objects are read, so it is already in the
        // collection while they are built.
        identity.put(reservation, feed);
        feed._uploadingProgress = in.readInt();
        feed.hashtags = (Tags) in.readSerializable();
        feed.usertags = (Tags) in.readSerializable();
        feed.description = in.readString();
        feed.source = FeedSource$$Parcelable.read(in, identity);
        feed.isPopIn = in.readInt() == 1;
        feed.failedTask = PublishTask$$Parcelable.read(in, identity);
        feed.geo = GeoInfo$$Parcelable.read(in, identity);
        feed.attachment = Attachment$$Parcelable.read(in, identity);
        feed._isMute = in.readInt() == 1;
        feed.stats = Feed$Stats$$Parcelable.read(in, identity);
        feed.provider = in.readString();
        feed.showroomId = in.readString();
        feed.id = in.readString();
        feed.collectedBy = Feed$CollectedBy$$Parcelable.read(in, identity);
        feed.isFavorite = in.readInt() == 1;
        feed._isSelected = in.readInt() == 1;
        identity.put(key, feed);
        return feed;
    }
}
