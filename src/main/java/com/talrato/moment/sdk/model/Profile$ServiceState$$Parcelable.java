/*
 * Stores a ServiceState in a Parcel as an identity key followed by two ints, expAt then state, and
 * rebuilds it in that order. UserSubscribe's wrapper calls write and read four times with a shared
 * IdentityCollection. If two slots hold the same ServiceState object, it is written once and read
 * back as one shared instance.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.Profile.ServiceState;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$ServiceState$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<ServiceState> {
    private ServiceState serviceState;

    public Profile$ServiceState$$Parcelable(ServiceState serviceState) {
        this.serviceState = serviceState;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(serviceState, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance this pass has already written becomes just its key. Otherwise a new key is
     * written, then expAt, then state.
     */
    public static void write(ServiceState serviceState, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(serviceState);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(serviceState));
            // expAt comes before state, the reverse of the declaration order, and read follows the
            // same sequence.
            parcel.writeInt(serviceState.expAt);
            parcel.writeInt(serviceState.state);
        }
    }

    @Override
    public ServiceState getParcel() {
        return serviceState;
    }

    public static final Parcelable.Creator<Profile$ServiceState$$Parcelable> CREATOR = new Parcelable.Creator<Profile$ServiceState$$Parcelable>() {
        @Override
        public Profile$ServiceState$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$ServiceState$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$ServiceState$$Parcelable[] newArray(int size) {
            return new Profile$ServiceState$$Parcelable[size];
        }
    };

    /**
     * A repeated key returns the ServiceState built earlier. A still-reserved key is a cycle, and
     * the read throws.
     */
    public static ServiceState read(Parcel parcel, IdentityCollection identityMap) {
        ServiceState serviceState;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (ServiceState) identityMap.get(identity);
        }
        int key = identityMap.reserve();
        serviceState = new ServiceState();
        // Registering the instance before reading the ints keeps the reader's keys in step with
        // the writer's, even though this type has no nested objects.
        identityMap.put(key, serviceState);
        serviceState.expAt = parcel.readInt();
        serviceState.state = parcel.readInt();
        // A second registration under the key from the parcel lets later duplicate keys resolve to
        // this same object.
        identityMap.put(identity, serviceState);
        return serviceState;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
