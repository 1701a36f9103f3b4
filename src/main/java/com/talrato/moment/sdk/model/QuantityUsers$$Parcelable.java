/*
 * Converts a QuantityUsers, a count plus a list of users, to and from an Android Parcel. write
 * emits the identity int, the size field, the list length, then each User through User$$Parcelable
 * with the shared IdentityCollection. read consumes them in that same order and rebuilds the list.
 * The size field and the list length are stored separately, so they may differ and both survive
 * the round trip.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class QuantityUsers$$Parcelable
    implements Parcelable, ParcelWrapper<QuantityUsers>
{
    private QuantityUsers quantityUsers$$0;
    public static final Parcelable.Creator<QuantityUsers$$Parcelable> CREATOR = new Parcelable.Creator<QuantityUsers$$Parcelable>() {
        @Override
        public QuantityUsers$$Parcelable[] newArray(int size) {
            return new QuantityUsers$$Parcelable[size];
        }

        @Override
        public QuantityUsers$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh identity map per unparcel, so identities from another parcel never match.
            return new QuantityUsers$$Parcelable(QuantityUsers$$Parcelable.read(parcel, new IdentityCollection()));
        }

    };

    public QuantityUsers$$Parcelable(QuantityUsers quantityUsers$$2) {
        quantityUsers$$0 = quantityUsers$$2;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        QuantityUsers$$Parcelable.write(quantityUsers$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(QuantityUsers quantityUsers$$2, Parcel parcel, int flags, IdentityCollection identityMap$$1) {
        int identity = identityMap$$1.getKey(quantityUsers$$2);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // A new identity is written before the fields; later references to the same object
            // write only that int.
            parcel.writeInt(identityMap$$1.put(quantityUsers$$2));
            // size is the stored count and does not depend on how many users the list holds.
            parcel.writeInt(quantityUsers$$2.size);
            // -1 marks a null list
            if (quantityUsers$$2.users == null) {
                parcel.writeInt(-1);
            } else {
                // Example: two users write 2 followed by two User records; an empty list writes 0
                // and comes back as an empty list rather than null.
                parcel.writeInt(quantityUsers$$2.users.size());
                Iterator<User> iterator$$0 = quantityUsers$$2.users.iterator();
                while (iterator$$0.hasNext()) {
                    // Users share the identity map, so a User appearing twice in the list is
                    // written in full once and as its identity after that.
                    User$$Parcelable.write(iterator$$0.next(), parcel, flags, identityMap$$1);
                }
            }
        }
    }

    public QuantityUsers getParcel() {
        return quantityUsers$$0;
    }

    public static QuantityUsers read(Parcel parcel, IdentityCollection identityMap$$1) {
        int identity = parcel.readInt();
        // An identity already in the map returns the restored object; a reserved one means the
        // object is still under construction and reading stops with an exception.
        if (identityMap$$1.containsKey(identity)) {
            if (identityMap$$1.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (QuantityUsers) identityMap$$1.get(identity);
            }
        } else {
            QuantityUsers quantityUsers$$0 = new QuantityUsers();
            // The instance is registered before the users are read so that nested reads referring
            // back to it can resolve it.
            int key = identityMap$$1.reserve();
            identityMap$$1.put(key, quantityUsers$$0);
            quantityUsers$$0.size = parcel.readInt();
            int size = parcel.readInt();
            List<User> list = null;
            // A negative length, the -1 null marker, leaves list null, so a null users field is
            // restored as null.
            if (size >= 0) {
                list = new ArrayList<User>(size);
                int i = 0;
                while (true) {
                    if (i >= size) {
                        break;
                    }
                    list.add(User$$Parcelable.read(parcel, identityMap$$1));
                    i++;
                }
            }
            quantityUsers$$0.users = list;
            QuantityUsers quantityUsers$$1 = quantityUsers$$0;
            // The parcel's identity is mapped to the finished instance so later references in the
            // same parcel return it.
            identityMap$$1.put(identity, quantityUsers$$1);
            return quantityUsers$$1;
        }
    }

}
