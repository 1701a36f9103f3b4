/*
 * Moves an Insight.TypeCount through an Android Parcel. writeToParcel and CREATOR.createFromParcel
 * each start a fresh IdentityCollection and pass it to the static write and read. The map numbers
 * each instance, so one already written in the same pass goes out as its identity int alone. The
 * writer puts the identity, then count, then type, and read must take them in that same order
 * because a Parcel is a flat stream with no field names.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Insight$TypeCount$$Parcelable
    implements Parcelable, ParcelWrapper<Insight.TypeCount>
{


    /**
     * Android finds this static field by the name CREATOR when it rebuilds the wrapper, and the
     * identity map it creates lasts for this one read only.
     */
    public static final Parcelable.Creator<Insight$TypeCount$$Parcelable> CREATOR = new Parcelable.Creator<Insight$TypeCount$$Parcelable>() {


        @Override
        public Insight$TypeCount$$Parcelable createFromParcel(Parcel parcel) {
            return new Insight$TypeCount$$Parcelable(Insight$TypeCount$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public Insight$TypeCount$$Parcelable[] newArray(int size) {
            return new Insight$TypeCount$$Parcelable[size] ;
        }

    };
    private Insight.TypeCount typeCount;

    public Insight$TypeCount$$Parcelable(Insight.TypeCount typeCount) {
        this.typeCount = typeCount;
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(typeCount, parcel, flags, new IdentityCollection());
    }

    public static void write(Insight.TypeCount typeCount, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance that has not been written yet in this pass.
        int identity = identityMap.getKey(typeCount);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // put registers the instance and returns its new identity, which is written ahead of
            // the fields so read can tell a first occurrence from a repeat.
            parcel.writeInt(identityMap.put(typeCount));
            parcel.writeInt(typeCount.count);
            parcel.writeString(typeCount.type);
        }
    }

    @Override
    public Insight.TypeCount getParcel() {
        return typeCount;
    }

    public static Insight.TypeCount read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Insight.TypeCount)identityMap.get(identity));
        } else {
            // The empty instance is registered under a reserved key before its fields are read,
            // and the parcel's identity is mapped to it only once the fields are in.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.Insight.TypeCount typeCount0 = new com.talrato.moment.sdk.model.biz.insight.Insight.TypeCount();
            identityMap.put(key0, typeCount0);
            // Same order as write, count then type; reading them the other way round would
            // misalign every value after it.
            typeCount0.count = parcel.readInt();
            typeCount0.type = parcel.readString();
            identityMap.put(identity, typeCount0);
            return typeCount0;
        }
    }

}
