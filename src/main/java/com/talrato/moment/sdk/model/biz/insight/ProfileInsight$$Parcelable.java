/*
 * Carries a ProfileInsight through an Android Parcel by writing its identity and then its four
 * Values lists through Insight$Values$$Parcelable. The same IdentityCollection is passed down to
 * the nested calls, so one numbering covers the profile and its lists. A list shared between two
 * fields is written once and comes back as one shared object. read builds the object in exactly
 * the order write emits it.
 */
package com.talrato.moment.sdk.model.biz.insight;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ProfileInsight$$Parcelable
    implements Parcelable, ParcelWrapper<ProfileInsight>
{


    /**
     * Android finds this static CREATOR by name; each call starts its own identity map, so keys
     * from one parcel never carry over to another.
     */
    public static final Parcelable.Creator<ProfileInsight$$Parcelable> CREATOR = new Parcelable.Creator<ProfileInsight$$Parcelable>() {


        @Override
        public ProfileInsight$$Parcelable createFromParcel(Parcel parcel) {
            return new ProfileInsight$$Parcelable(ProfileInsight$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public ProfileInsight$$Parcelable[] newArray(int size) {
            return new ProfileInsight$$Parcelable[size] ;
        }

    };
    private ProfileInsight profileInsight;

    public ProfileInsight$$Parcelable(ProfileInsight profileInsight) {
        this.profileInsight = profileInsight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(profileInsight, parcel, flags, new IdentityCollection());
    }

    public static void write(ProfileInsight profileInsight, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 from getKey means the profile has not been written yet in this pass.
        int identity = identityMap.getKey(profileInsight);
        if (identity != -1) {
            // already written once: only its identity goes into the parcel
            parcel.writeInt(identity);
        } else {
            // The profile's key precedes its lists so read can register the profile before it
            // reads them.
            parcel.writeInt(identityMap.put(profileInsight));
            // The order is followers, postEngagements, views, callToAction, which is not the
            // declaration order, and read follows it exactly. For example, if views and followers
            // point at one Values, the second write emits only its identity int, and read resolves
            // that int to the list already built for followers.
            Insight$Values$$Parcelable.write(profileInsight.followers, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(profileInsight.postEngagements, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(profileInsight.views, parcel, flags, identityMap);
            Insight$Values$$Parcelable.write(profileInsight.callToAction, parcel, flags, identityMap);
        }
    }

    @Override
    public ProfileInsight getParcel() {
        return profileInsight;
    }

    public static ProfileInsight read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                // A key still reserved at this point means the profile is being built further up
                // the read, so the read stops with an exception.
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((ProfileInsight)identityMap.get(identity));
        } else {
            // The profile is registered before the four nested reads, which draw on the same
            // identityMap.
            int key0 = identityMap.reserve();
            com.talrato.moment.sdk.model.biz.insight.ProfileInsight profileInsight0 = new com.talrato.moment.sdk.model.biz.insight.ProfileInsight();
            identityMap.put(key0, profileInsight0);
            // Reads in the same order as write: followers, postEngagements, views, callToAction.
            profileInsight0.followers = Insight$Values$$Parcelable.read(parcel, identityMap);
            profileInsight0.postEngagements = Insight$Values$$Parcelable.read(parcel, identityMap);
            profileInsight0.views = Insight$Values$$Parcelable.read(parcel, identityMap);
            profileInsight0.callToAction = Insight$Values$$Parcelable.read(parcel, identityMap);
            // Mapping the parcel's identity last lets later repeats of it in this pass resolve to
            // this profile.
            identityMap.put(identity, profileInsight0);
            return profileInsight0;
        }
    }

}
