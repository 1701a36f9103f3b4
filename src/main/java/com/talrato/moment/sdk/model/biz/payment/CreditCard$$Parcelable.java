/*
 * Converts a CreditCard to and from an Android Parcel, one field at a time, through the Parcelable
 * contract. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the
 * static write and read. Payment$$Parcelable also calls write and read directly, with the
 * collection it shares across a whole payment. The collection gives each instance an int id, so an
 * object that appears twice in one parcel is written once and read back as the same reference.
 */
package com.talrato.moment.sdk.model.biz.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CreditCard$$Parcelable
    implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.biz.payment.CreditCard> {

  private com.talrato.moment.sdk.model.biz.payment.CreditCard creditCard$$0;

  public CreditCard$$Parcelable(com.talrato.moment.sdk.model.biz.payment.CreditCard creditCard$$2) {
    creditCard$$0 = creditCard$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(creditCard$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.biz.payment.CreditCard creditCard$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for a card not yet written to this parcel. For any other result only the
    // id is written, so a card referenced a second time costs just one int.
    int identity$$0 = identityMap$$0.getKey(creditCard$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(creditCard$$1));
      // The Parcel carries no field names, so this order must match read exactly. Booleans are
      // written as 1 or 0.
      parcel$$1.writeInt(creditCard$$1.isPrimary ? 1 : 0);
      parcel$$1.writeInt(creditCard$$1.isValid ? 1 : 0);
      parcel$$1.writeLong(creditCard$$1.monthOfExpiration);
      parcel$$1.writeString(creditCard$$1.id);
      parcel$$1.writeString(creditCard$$1.brand);
      parcel$$1.writeLong(creditCard$$1.yearOfExpiration);
      parcel$$1.writeString(creditCard$$1.last4Digits);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.biz.payment.CreditCard getParcel() {
    return creditCard$$0;
  }

  @Override
  public int describeContents() {
    // 0 declares that the contents hold no file descriptors.
    return 0;
  }

  public static final Parcelable.Creator<CreditCard$$Parcelable> CREATOR
      = new Parcelable.Creator<CreditCard$$Parcelable>() {

    @Override
    public CreditCard$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new CreditCard$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public CreditCard$$Parcelable[] newArray(int size) {
      return new CreditCard$$Parcelable[size];
    }
  };

  public static com.talrato.moment.sdk.model.biz.payment.CreditCard read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    com.talrato.moment.sdk.model.biz.payment.CreditCard creditCard$$3;
    int identity$$1 = parcel$$3.readInt();
    // A known id that is still reserved points at an instance that has not been created yet, so
    // there is nothing to return and reading stops.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.talrato.moment.sdk.model.biz.payment.CreditCard) identityMap$$1.get(identity$$1);
      }
    } else {
      int temp$$0 = identityMap$$1.reserve();
      creditCard$$3 = new com.talrato.moment.sdk.model.biz.payment.CreditCard();
      // The empty card is registered before its fields are read, so a later reference to it in the
      // same parcel resolves to this object.
      identityMap$$1.put(temp$$0, creditCard$$3);
      // Any int other than 1 reads as false, mirroring the 1/0 written above.
      creditCard$$3.isPrimary = parcel$$3.readInt() == 1;
      creditCard$$3.isValid = parcel$$3.readInt() == 1;
      creditCard$$3.monthOfExpiration = parcel$$3.readLong();
      creditCard$$3.id = parcel$$3.readString();
      creditCard$$3.brand = parcel$$3.readString();
      creditCard$$3.yearOfExpiration = parcel$$3.readLong();
      creditCard$$3.last4Digits = parcel$$3.readString();
      // Stores the finished card under the id read from the parcel, so later back-references in
      // the same read return it.
      identityMap$$1.put(identity$$1, creditCard$$3);
      return creditCard$$3;
    }
  }

}
