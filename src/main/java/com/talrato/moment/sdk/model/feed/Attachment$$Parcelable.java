/*
 * Lets an Attachment cross Android Parcels: writeToParcel and the CREATOR both delegate to the
 * static write and read, which must agree field for field in the order webpSupported, plucks,
 * viewAngle, id, type. An IdentityCollection, passed down by enclosing wrappers such as the Feed
 * one, maps each instance to an integer key, so an instance already written is emitted only as its
 * key and read back as the same object. getParcel returns the wrapped instance.
 */
package com.talrato.moment.sdk.model.feed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Wraps one Attachment; the constructor takes the instance to send, and createFromParcel builds a
 * wrapper around the instance read back.
 */
public class Attachment$$Parcelable implements Parcelable, ParcelWrapper<Attachment> {
    private Attachment attachment;

    public Attachment$$Parcelable(Attachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        write(attachment, out, flags, new IdentityCollection());
    }

    /**
     * The first int is always a key: when getKey returns -1 the instance is new, so put assigns it
     * a key and the fields follow; otherwise only the existing key is written and the reader
     * resolves it to the earlier instance.
     */
    public static void write(Attachment attachment, Parcel out, int flags, IdentityCollection identity) {
        int key = identity.getKey(attachment);
        if (key != -1) {
            out.writeInt(key);
        } else {
            out.writeInt(identity.put(attachment));
            out.writeInt(attachment.webpSupported ? 1 : 0);
            // Null and empty lists stay distinct: null is written as size -1 and read back as
            // null, while an empty list writes 0 and comes back empty; ["a","b"] writes 2, then
            // "a" and "b".
            if (attachment.plucks == null) {
                out.writeInt(-1);
            } else {
                out.writeInt(attachment.plucks.size());
                for (java.lang.String string : attachment.plucks) {
                    out.writeString(string);
                }
            }
            out.writeString(attachment.viewAngle);
            out.writeString(attachment.id);
            out.writeString(attachment.type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Attachment getParcel() {
        return attachment;
    }

    public static final Creator<Attachment$$Parcelable> CREATOR = new Creator<Attachment$$Parcelable>() {
        @Override
        public Attachment$$Parcelable createFromParcel(Parcel in) {
            return new Attachment$$Parcelable(read(in, new IdentityCollection()));
        }

        @Override
        public Attachment$$Parcelable[] newArray(int size) {
            return new Attachment$$Parcelable[size];
        }
    };

    /**
     * A key already in the collection returns the earlier instance without consuming more data; a
     * key whose slot is only reserved means that instance is still being built, so reading stops
     * with an exception.
     */
    public static Attachment read(Parcel in, IdentityCollection identity) {
        int key = in.readInt();
        if (identity.containsKey(key)) {
            if (identity.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Attachment) identity.get(key);
        }
        // The new instance is stored under a reserved slot before its fields are read, so the
        // collection already holds it while the rest of the data is consumed; at the end it is
        // also stored under the key read from the parcel.
        int reservation = identity.reserve();
        Attachment attachment = new Attachment();
        identity.put(reservation, attachment);
        attachment.webpSupported = in.readInt() == 1;
        java.util.List<String> plucks = null;
        int size = in.readInt();
        if (size < 0) {
            plucks = null;
        } else {
            plucks = new ArrayList<String>(size);
            for (int i = 0; i < size; i++) {
                java.lang.String string = in.readString();
                plucks.add(string);
            }
        }
        attachment.plucks = plucks;
        attachment.viewAngle = in.readString();
        attachment.id = in.readString();
        attachment.type = in.readString();
        identity.put(key, attachment);
        return attachment;
    }
}
