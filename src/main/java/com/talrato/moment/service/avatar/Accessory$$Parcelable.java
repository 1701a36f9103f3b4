/*
 * Wraps an Accessory so it can travel in an Android Parcel, writing and reading its seven fields
 * in one fixed order. write and read each take an IdentityCollection that maps integer keys to
 * instances. An instance met a second time in the same pass is written as its key alone and read
 * back as the same object. CREATOR calls read with a fresh collection, and writeToParcel calls
 * write with a fresh collection, so identity is tracked within one parcel only.
 */
package com.talrato.moment.service.avatar;

public class Accessory$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.talrato.moment.service.avatar.Accessory>
{

    private com.talrato.moment.service.avatar.Accessory accessory$$0;

    public static final android.os.Parcelable.Creator<com.talrato.moment.service.avatar.Accessory$$Parcelable> CREATOR = new android.os.Parcelable.Creator<com.talrato.moment.service.avatar.Accessory$$Parcelable>() {


        public com.talrato.moment.service.avatar.Accessory$$Parcelable createFromParcel(android.os.Parcel parcel$$1)
        {
            return new com.talrato.moment.service.avatar.Accessory$$Parcelable(read(parcel$$1, new org.parceler.IdentityCollection()));
        }

        public com.talrato.moment.service.avatar.Accessory$$Parcelable[] newArray(int size)
        {
            return new com.talrato.moment.service.avatar.Accessory$$Parcelable[size];
        }

    }
    ;

    public Accessory$$Parcelable(com.talrato.moment.service.avatar.Accessory accessory$$2)
    {
        accessory$$0 = accessory$$2;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags)
    {
        write(accessory$$0, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    public static com.talrato.moment.service.avatar.Accessory read(android.os.Parcel parcel$$1, org.parceler.IdentityCollection identity$$0)
    {
        // The first int is always the identity key written by write; a key already in the
        // collection means this instance was built earlier in the same read.
        int id$$0 = parcel$$1.readInt();
        if (identity$$0.containsKey(id$$0)) {
            // A key that is known but still marked reserved is treated as an instance loop, so
            // reading stops with an exception.
            if (identity$$0.isReserved(id$$0)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (com.talrato.moment.service.avatar.Accessory) identity$$0.get(id$$0);
        }
        com.talrato.moment.service.avatar.Accessory accessory$$6;
        // The empty instance is stored before its fields are read, so the collection holds it
        // while the fields are filled.
        int id$$1 = identity$$0.reserve();
        identity$$0.put(id$$1, accessory$$6 = new com.talrato.moment.service.avatar.Accessory());
        // The read order must match write exactly (price, displayOrder, id, state, isNew,
        // category, version); any shift would put values into the wrong fields.
        accessory$$6.price = parcel$$1.readInt();
        accessory$$6.displayOrder = parcel$$1.readInt();
        accessory$$6.id = parcel$$1.readString();
        accessory$$6.state = parcel$$1.readInt();
        // isNew travels as an int: 1 reads as true, and any other value reads as false.
        accessory$$6.isNew = (parcel$$1.readInt() == 1);
        accessory$$6.category = parcel$$1.readString();
        accessory$$6.version = parcel$$1.readString();
        // Also registered under the key taken from the parcel, so a later bare reference to that
        // key returns this same object.
        identity$$0.put(id$$0, accessory$$6);
        return accessory$$6;
    }

    public static void write(com.talrato.moment.service.avatar.Accessory accessory$$$A, android.os.Parcel parcel$$2, int flags, org.parceler.IdentityCollection identity$$1)
    {
        // getKey gives -1 when this instance has not yet been written in this pass.
        int id$$2 = identity$$1.getKey(accessory$$$A);
        if (id$$2 != -1) {
            // Only the key is written here; read resolves it from its own collection instead of
            // reading fields.
            parcel$$2.writeInt(id$$2);
        } else {
            // put assigns a new key, which goes out first so read can register the instance under
            // it.
            parcel$$2.writeInt(identity$$1.put(accessory$$$A));
            parcel$$2.writeInt(accessory$$$A.price);
            parcel$$2.writeInt(accessory$$$A.displayOrder);
            parcel$$2.writeString(accessory$$$A.id);
            parcel$$2.writeInt(accessory$$$A.state);
            parcel$$2.writeInt(((accessory$$$A.isNew)?1:0));
            parcel$$2.writeString(accessory$$$A.category);
            parcel$$2.writeString(accessory$$$A.version);
        }
    }

    public int describeContents()
    {
        return 0;
    }

    public com.talrato.moment.service.avatar.Accessory getParcel()
    {
        return accessory$$0;
    }

}
