/*
 * Converts a PopularTag to and from an Android Parcel so it can travel in an Intent or Bundle.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the static write
 * and read methods. Those methods hand the same collection to Feed$$Parcelable, so an object met
 * twice in one parcel is written once and restored as one instance. read must consume values in
 * exactly the order write emits them: the identity int, then the feed, then the tag.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.feed.Feed$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PopularTag$$Parcelable
    implements Parcelable, ParcelWrapper<PopularTag>
{
    private PopularTag popularTag$$0;
    public static final Parcelable.Creator<PopularTag$$Parcelable> CREATOR = new Parcelable.Creator<PopularTag$$Parcelable>() {
        @Override
        public PopularTag$$Parcelable[] newArray(int size) {
            return new PopularTag$$Parcelable[size];
        }

        @Override
        public PopularTag$$Parcelable createFromParcel(Parcel parcel) {
            // Every unparcel starts with an empty identity map, so identities resolve only within
            // this one parcel.
            return new PopularTag$$Parcelable(PopularTag$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    public PopularTag$$Parcelable(PopularTag popularTag$$2) {
        popularTag$$0 = popularTag$$2;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        PopularTag$$Parcelable.write(popularTag$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(PopularTag popularTag$$2, Parcel parcel, int flags, IdentityCollection identityMap$$1) {
        // An already written instance is stored as a reference to its identity.
        int identity = identityMap$$1.getKey(popularTag$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns a new identity and returns it; writing it before the fields lets read
            // register the instance before it recurses into the feed.
            parcel.writeInt(identityMap$$1.put(popularTag$$2));
            Feed$$Parcelable.write(popularTag$$2.feed, parcel, flags, identityMap$$1);
            parcel.writeString(popularTag$$2.tag);
        }
    }

    public PopularTag getParcel() {
        return popularTag$$0;
    }

    public static PopularTag read(Parcel parcel, IdentityCollection identityMap$$1) {
        int identity = parcel.readInt();
        // A known identity means this object was already restored earlier in the parcel; a
        // reserved one means it is still being built, which is treated as a loop.
        if (identityMap$$1.containsKey(identity)) {
            if (identityMap$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PopularTag) identityMap$$1.get(identity);
            }
        } else {
            PopularTag popularTag$$0 = new PopularTag();
            // The new instance is stored under a reserved key before its feed is read, so nested
            // reads that meet it again find it in the map; the final put maps the parcel's own
            // identity to it.
            int key = identityMap$$1.reserve();
            identityMap$$1.put(key, popularTag$$0);
            popularTag$$0.feed = Feed$$Parcelable.read(parcel, identityMap$$1);
            popularTag$$0.tag = parcel.readString();
            PopularTag popularTag$$1 = popularTag$$0;
            identityMap$$1.put(identity, popularTag$$1);
            return popularTag$$1;
        }
    }

}
