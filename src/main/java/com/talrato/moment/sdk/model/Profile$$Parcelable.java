/*
 * Converts a Profile and every object it holds to and from an Android Parcel, so a Profile can be
 * passed wherever a Parcelable is accepted. write puts out an identity key and then the fields in
 * a fixed order, handing each nested object to its own wrapper's write with the same
 * IdentityCollection. read takes them back in exactly that order. writeToParcel and CREATOR each
 * start with a new IdentityCollection, so an object reached twice is stored once, and read back as
 * one shared instance, only within a single pass.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable;
import com.talrato.moment.sdk.model.poi.Place$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

public class Profile$$Parcelable implements Parcelable, org.parceler.ParcelWrapper<Profile> {
    /**
     * The wrapped instance. getParcel returns this same reference, and writeToParcel serialises
     * it.
     */
    private Profile profile;

    public Profile$$Parcelable(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(profile, parcel, flags, new IdentityCollection());
    }

    /**
     * If identityMap has already seen this exact instance in this pass, only its key is written.
     * Otherwise put assigns a new key, which goes out ahead of the fields so read can register the
     * object under it.
     */
    public static void write(Profile profile, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(profile);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(profile));
            // This order is the wire format. A Parcel carries no field names, so read must consume
            // these same fields in the same order; adding a field to only one of the two methods
            // shifts every later value.
            parcel.writeString(profile.birthday);
            parcel.writeString(profile.hType);
            parcel.writeString(profile.gender);
            parcel.writeString(profile.about);
            parcel.writeString(profile.raw);
            // Nested objects get the same flags and identityMap, so their keys continue the
            // numbering used for this Profile.
            Profile$Biz$$Parcelable.write(profile.biz, parcel, flags, identityMap);
            LatestPost$$Parcelable.write(profile.post, parcel, flags, identityMap);
            parcel.writeString(profile.phone);
            parcel.writeString(profile.countryCode);
            parcel.writeString(profile.location);
            parcel.writeString(profile.currency);
            Place$$Parcelable.write(profile.place, parcel, flags, identityMap);
            Profile$BizCollection$$Parcelable.write(profile.bizCollection, parcel, flags, identityMap);
            parcel.writeString(profile.email);
            Profile$AccountInfo$$Parcelable.write(profile.account, parcel, flags, identityMap);
            Profile$UserSubscribe$$Parcelable.write(profile.userSubscribe, parcel, flags, identityMap);
        }
    }

    @Override
    public Profile getParcel() {
        return profile;
    }

    /**
     * Android finds this static field by name to rebuild the wrapper, and each rebuild reads with
     * its own new IdentityCollection.
     */
    public static final Parcelable.Creator<Profile$$Parcelable> CREATOR = new Parcelable.Creator<Profile$$Parcelable>() {
        @Override
        public Profile$$Parcelable createFromParcel(Parcel parcel) {
            return new Profile$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Profile$$Parcelable[] newArray(int size) {
            return new Profile$$Parcelable[size];
        }
    };

    /**
     * A key that is already known means this instance was read earlier in the same pass, so the
     * existing object is returned instead of a copy.
     */
    public static Profile read(Parcel parcel, IdentityCollection identityMap) {
        Profile profile;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is still reserved belongs to an object whose construction has not
            // finished. That is an instance loop this code cannot resolve, so deserialisation
            // stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Profile) identityMap.get(identity);
        }
        // The new Profile is stored under the reserved key before any nested read, so a nested
        // back-reference to it resolves to this instance.
        int key = identityMap.reserve();
        profile = new Profile();
        identityMap.put(key, profile);
        profile.birthday = parcel.readString();
        profile.hType = parcel.readString();
        profile.gender = parcel.readString();
        profile.about = parcel.readString();
        profile.raw = parcel.readString();
        profile.biz = Profile$Biz$$Parcelable.read(parcel, identityMap);
        profile.post = LatestPost$$Parcelable.read(parcel, identityMap);
        profile.phone = parcel.readString();
        profile.countryCode = parcel.readString();
        profile.location = parcel.readString();
        profile.currency = parcel.readString();
        profile.place = Place$$Parcelable.read(parcel, identityMap);
        profile.bizCollection = Profile$BizCollection$$Parcelable.read(parcel, identityMap);
        profile.email = parcel.readString();
        profile.account = Profile$AccountInfo$$Parcelable.read(parcel, identityMap);
        profile.userSubscribe = Profile$UserSubscribe$$Parcelable.read(parcel, identityMap);
        // The instance is registered again under the key taken from the parcel, so later
        // references that use that key find it.
        identityMap.put(identity, profile);
        return profile;
    }

    @Override
    public int describeContents() {
        // Returns no special content flags; nothing here writes file descriptors.
        return 0;
    }
}
