/*
 * Wraps a UserRewards so Android can pass it through a Parcel, using Parceler's IdentityCollection
 * to keep object identity. writeToParcel and CREATOR each start with an empty identity map and
 * delegate to the static write and read. Those two handle the fields in one fixed order and pass
 * the nested card, with the same map, to TalratoCard$$Parcelable. An instance already seen in the
 * map is written as its id only, and is read back as that same instance.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserRewards$$Parcelable
    implements Parcelable, ParcelWrapper<UserRewards>
{

    public UserRewards$$Parcelable(UserRewards userrewards)
    {
        userRewards = userrewards;
    }

    public int describeContents()
    {
        return 0;
    }

    public UserRewards getParcel()
    {
        return userRewards;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(userRewards, parcel, i, new IdentityCollection());
    }

    public static final android.os.Parcelable.Creator<UserRewards$$Parcelable> CREATOR = new android.os.Parcelable.Creator<UserRewards$$Parcelable>() {

        public UserRewards$$Parcelable createFromParcel(Parcel parcel)
        {
            return new UserRewards$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public UserRewards$$Parcelable[] newArray(int i)
        {
            return new UserRewards$$Parcelable[i];
        }

    }
;
    private UserRewards userRewards;

    public static UserRewards read(Parcel parcel, IdentityCollection identityMap)
    {
        int i = parcel.readInt();
        // An id already in the map means this object was read earlier from the same parcel. A
        // reserved id means it is still being built and so refers back to itself, which this
        // reader cannot resolve.
        if(identityMap.containsKey(i))
        {
            if(identityMap.isReserved(i))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (UserRewards)identityMap.get(i);
        } else
        {
            // The new instance is registered before its fields are read, so a nested card that
            // points back to it gets this object. The field order below must match write exactly.
            int j = identityMap.reserve();
            UserRewards userrewards = new UserRewards();
            identityMap.put(j, userrewards);
            userrewards.totalPoints = parcel.readLong();
            userrewards.registeredAt = parcel.readLong();
            userrewards.availablePoints = parcel.readLong();
            userrewards.card = TalratoCard$$Parcelable.read(parcel, identityMap);
            identityMap.put(i, userrewards);
            return userrewards;
        }
    }

    public static void write(UserRewards userrewards, Parcel parcel, int i, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet written in this pass. Otherwise only its id goes
        // out, as a back-reference.
        int j = identityMap.getKey(userrewards);
        if(j != -1)
        {
            parcel.writeInt(j);
        } else
        {
            parcel.writeInt(identityMap.put(userrewards));
            parcel.writeLong(userrewards.totalPoints);
            parcel.writeLong(userrewards.registeredAt);
            parcel.writeLong(userrewards.availablePoints);
            TalratoCard$$Parcelable.write(userrewards.card, parcel, i, identityMap);
        }
    }
}
