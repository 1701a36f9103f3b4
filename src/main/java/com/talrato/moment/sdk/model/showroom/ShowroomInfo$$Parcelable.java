/*
 * Wraps a ShowroomInfo so it can pass through an Android Parcel, writing its fields in one fixed
 * order and reading them back in exactly that order. write and read share an IdentityCollection
 * for one pass, so an object already handled is sent only as its integer key. Nested User and
 * LatestPost values go through their own wrappers with the same collection. CREATOR drives read
 * when the platform rebuilds the wrapper, and writeToParcel drives write with a fresh collection.
 */
package com.talrato.moment.sdk.model.showroom;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.User$$Parcelable;
import com.talrato.moment.sdk.model.poi.LatestPost;
import com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ShowroomInfo$$Parcelable implements Parcelable, ParcelWrapper<ShowroomInfo> {
    public static final Parcelable.Creator<ShowroomInfo$$Parcelable> CREATOR = new Parcelable.Creator<ShowroomInfo$$Parcelable>() {
        @Override
        public ShowroomInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new ShowroomInfo$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public ShowroomInfo$$Parcelable[] newArray(int size) {
            return new ShowroomInfo$$Parcelable[size];
        }
    };
    /**
     * The wrapped instance; getParcel hands it back unchanged.
     */
    private ShowroomInfo showroomInfo$$0;

    public ShowroomInfo$$Parcelable(ShowroomInfo showroomInfo$$2) {
        this.showroomInfo$$0 = showroomInfo$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.showroomInfo$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ShowroomInfo showroomInfo, Parcel parcel, int flags, IdentityCollection identity) {
        // An instance already written in this pass is written only as its key, and read resolves
        // that key to the same object.
        int identityKey = identity.getKey(showroomInfo);
        if (identityKey != -1) {
            parcel.writeInt(identityKey);
            return;
        }
        // put registers the instance and returns a new key, written first so the reader can map it
        // before reading the fields.
        parcel.writeInt(identity.put(showroomInfo));
        User$$Parcelable.write(showroomInfo.owner, parcel, flags, identity);
        parcel.writeString(showroomInfo.srmId);
        LatestPost$$Parcelable.write(showroomInfo.fPst, parcel, flags, identity);
        parcel.writeLong(showroomInfo.local_id);
        parcel.writeString(showroomInfo.gPlcId);
        parcel.writeInt(showroomInfo.count);
        parcel.writeString(showroomInfo.type);
        parcel.writeInt(showroomInfo.saveCnt);
        parcel.writeInt(showroomInfo.local_selected ? 1 : 0);
        parcel.writeString(showroomInfo.isShow);
        parcel.writeInt(showroomInfo.isSave ? 1 : 0);
        // The cover list is length-prefixed with -1 for null, so null and an empty list (which
        // writes 0 and no elements) stay distinct after a round trip.
        if (showroomInfo.cover == null) {
            parcel.writeInt(-1);
        }
        else {
            parcel.writeInt(showroomInfo.cover.size());
            for (LatestPost latestPost : showroomInfo.cover) {
                LatestPost$$Parcelable.write(latestPost, parcel, flags, identity);
            }
        }
        parcel.writeInt(showroomInfo.cltOrder);
        parcel.writeString(showroomInfo.srmN);
        parcel.writeLong(showroomInfo.cltAt);
        parcel.writeInt(showroomInfo.local_type);
        parcel.writeInt(showroomInfo.order);
    }

    @Override
    public ShowroomInfo getParcel() {
        return this.showroomInfo$$0;
    }

    public static ShowroomInfo read(Parcel parcel, IdentityCollection identity) {
        int identityKey = parcel.readInt();
        // A key seen before is returned as the existing object; a key only reserved means that
        // object is still being built, so read throws instead of returning a half-filled instance.
        if (identity.containsKey(identityKey)) {
            if (identity.isReserved(identityKey)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (ShowroomInfo)identity.get(identityKey);
        }
        // The slot is reserved and the empty instance stored before nested fields are read, so a
        // nested back-reference to this showroom resolves to it.
        int identityKey2 = identity.reserve();
        ShowroomInfo showroomInfo = new ShowroomInfo();
        identity.put(identityKey2, showroomInfo);
        showroomInfo.owner = User$$Parcelable.read(parcel, identity);
        showroomInfo.srmId = parcel.readString();
        showroomInfo.fPst = LatestPost$$Parcelable.read(parcel, identity);
        showroomInfo.local_id = parcel.readLong();
        showroomInfo.gPlcId = parcel.readString();
        showroomInfo.count = parcel.readInt();
        showroomInfo.type = parcel.readString();
        showroomInfo.saveCnt = parcel.readInt();
        // Booleans travel as ints, 1 for true and 0 for false, matching write.
        showroomInfo.local_selected = parcel.readInt() == 1;
        showroomInfo.isShow = parcel.readString();
        showroomInfo.isSave = parcel.readInt() == 1;
        int readInt = parcel.readInt();
        ArrayList<LatestPost> arrayList;
        // A negative count restores null, e.g. -1 gives null while 3 reads three LatestPost
        // entries.
        if (readInt < 0) {
            arrayList = null;
        }
        else {
            arrayList = new ArrayList<>(readInt);
            for (int i = 0; i < readInt; i++) {
                arrayList.add(LatestPost$$Parcelable.read(parcel, identity));
            }
        }
        showroomInfo.cover = arrayList;
        showroomInfo.cltOrder = parcel.readInt();
        showroomInfo.srmN = parcel.readString();
        showroomInfo.cltAt = parcel.readLong();
        showroomInfo.local_type = parcel.readInt();
        showroomInfo.order = parcel.readInt();
        // The instance is also stored under the key read from the parcel, so later references
        // carrying that key find it.
        identity.put(identityKey, showroomInfo);
        return showroomInfo;
    }
}
