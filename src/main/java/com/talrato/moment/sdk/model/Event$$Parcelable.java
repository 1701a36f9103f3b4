/*
 * Flattens an Event into an Android Parcel and rebuilds it, handing places, the latest post and
 * users to their own write and read helpers while one IdentityCollection is shared across the
 * whole object graph. write emits an identity key and then each field in a fixed order. read
 * consumes the same values in that same order, so a field added, removed or moved on one side must
 * be matched on the other. writeToParcel and CREATOR are the entry points the platform calls. The
 * static write and read let other wrappers embed an Event inside their own parcels.
 */
package com.talrato.moment.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable;
import com.talrato.moment.sdk.model.poi.Place;
import com.talrato.moment.sdk.model.poi.Place$$Parcelable;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Event$$Parcelable implements Parcelable, ParcelWrapper<Event> {
    private Event event;

    public Event$$Parcelable(Event event) {
        this.event = event;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(event, parcel, flags, new IdentityCollection());
    }

    /**
     * Writes the identity key first. An Event already written in this pass is emitted as just its
     * existing key. Otherwise put assigns a new key and all the fields follow, so an object
     * referenced twice is stored once.
     */
    public static void write(Event event, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(event);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(event));
            parcel.writeLong(event.createdAt);
            // A size of -1 marks a null list, so read can restore null rather than an empty list.
            // A non-negative size is followed by exactly that many Place records.
            if (event.places == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.places.size());
                for (Place place : event.places) {
                    Place$$Parcelable.write(place, parcel, flags, identityMap);
                }
            }
            parcel.writeString(event.argument);
            // Nested objects go through the same identityMap, so a post or place shared elsewhere
            // in this graph is written only once.
            LatestPost$$Parcelable.write(event.post, parcel, flags, identityMap);
            parcel.writeInt(event.unread ? 1 : 0);
            parcel.writeString(event.campaignId);
            parcel.writeString(event.placeId);
            parcel.writeParcelable(event.position, flags);
            Event.Category category = event.category;
            // The enum is stored by constant name, with a null string for no category. Parcels
            // written before a constant is renamed fail in valueOf on read.
            parcel.writeString(category == null ? null : category.name());
            if (event.users == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(event.users.size());
                for (User user : event.users) {
                    User$$Parcelable.write(user, parcel, flags, identityMap);
                }
            }
        }
    }

    public Event getParcel() {
        return this.event;
    }

    /**
     * Reads the leading identity key. A key already completed in this pass returns the cached
     * Event, so shared references stay shared. A key that is still only reserved means an object
     * was requested before it was finished, and reading stops with an exception.
     */
    public static Event read(Parcel parcel, IdentityCollection identityMap) {
        ArrayList<Place> arrayList;
        int _places = parcel.readInt();
        if (identityMap.containsKey(_places)) {
            if (!identityMap.isReserved(_places)) {
                return (Event) identityMap.get(_places);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The new Event goes into the map under a reserved key before any field is read. Once all
        // fields are filled it is stored under the key read from the parcel.
        int key = identityMap.reserve();
        Event event = new Event();
        identityMap.put(key, event);
        event.createdAt = parcel.readLong();
        int _users = parcel.readInt();
        ArrayList<User> arrayList2 = null;
        // A negative count restores a null places list, matching the -1 written for null.
        if (_users < 0) {
            arrayList = null;
        } else {
            arrayList = new ArrayList<>(_users);
            for (int i_places = 0; i_places < _users; i_places++) {
                arrayList.add(Place$$Parcelable.read(parcel, identityMap));
            }
        }
        event.places = arrayList;
        event.argument = parcel.readString();
        event.post = LatestPost$$Parcelable.read(parcel, identityMap);
        // Booleans travel as 1 or 0; any value other than 1 reads back as false.
        event.unread = parcel.readInt() == 1;
        event.campaignId = parcel.readString();
        event.placeId = parcel.readString();
        // This wrapper's class loader is passed so readParcelable can load the LatLng class.
        event.position = (LatLng) parcel.readParcelable(Event$$Parcelable.class.getClassLoader());
        String str = parcel.readString();
        // A null string restores a null category. A name with no matching constant makes valueOf
        // throw IllegalArgumentException.
        event.category = str == null ? null : Event.Category.valueOf(str);
        int _users2 = parcel.readInt();
        if (_users2 >= 0) {
            arrayList2 = new ArrayList<>(_users2);
            for (int i_users = 0; i_users < _users2; i_users++) {
                arrayList2.add(User$$Parcelable.read(parcel, identityMap));
            }
        }
        event.users = arrayList2;
        identityMap.put(_places, event);
        return event;
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Event$$Parcelable> CREATOR = new Parcelable.Creator<Event$$Parcelable>() {
        @Override // android.os.Parcelable.Creator
        public Event$$Parcelable createFromParcel(Parcel parcel) {
            // Each platform-driven read starts a fresh IdentityCollection, so shared identity only
            // spans one top-level Event.
            return new Event$$Parcelable(Event$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override // android.os.Parcelable.Creator
        public Event$$Parcelable[] newArray(int size) {
            return new Event$$Parcelable[size];
        }
    };
}
