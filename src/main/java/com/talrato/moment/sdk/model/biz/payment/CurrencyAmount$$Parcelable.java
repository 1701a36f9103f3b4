/*
 * Writes a CurrencyAmount as its currency string followed by its number, and rebuilds it through
 * the two-argument constructor. An IdentityCollection shared across one parcel lets an instance
 * that appears again be written as just its id. Payment$$Parcelable calls the static write and
 * read with its own shared collection.
 */
package com.talrato.moment.sdk.model.biz.payment;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CurrencyAmount$$Parcelable
    implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.biz.payment.CurrencyAmount> {

  private com.talrato.moment.sdk.model.biz.payment.CurrencyAmount currencyAmount$$0;

  public CurrencyAmount$$Parcelable(com.talrato.moment.sdk.model.biz.payment.CurrencyAmount currencyAmount$$2) {
    currencyAmount$$0 = currencyAmount$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(currencyAmount$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.biz.payment.CurrencyAmount currencyAmount$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(currencyAmount$$1);
    // A key other than -1 means this amount was already written to the parcel, so only its id is
    // emitted.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(currencyAmount$$1));
      // Currency comes first, then the number, and read consumes them in the same order.
      parcel$$1.writeString(currencyAmount$$1.currency);
      parcel$$1.writeDouble(currencyAmount$$1.number);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.biz.payment.CurrencyAmount getParcel() {
    return currencyAmount$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<CurrencyAmount$$Parcelable> CREATOR
      = new Parcelable.Creator<CurrencyAmount$$Parcelable>() {

    @Override
    public CurrencyAmount$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Each top-level unparcel starts a new collection, so ids only have meaning within one
      // parcel.
      return new CurrencyAmount$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public CurrencyAmount$$Parcelable[] newArray(int size) {
      return new CurrencyAmount$$Parcelable[size];
    }
  };

  public static com.talrato.moment.sdk.model.biz.payment.CurrencyAmount read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.talrato.moment.sdk.model.biz.payment.CurrencyAmount) identityMap$$1.get(identity$$1);
      }
    } else {
      // The slot is reserved before the values are read, because the constructor needs both and no
      // instance exists yet. A back-reference found while the slot is still reserved would raise
      // the exception above.
      int temp$$0 = identityMap$$1.reserve();
      String currency$$0 = parcel$$3.readString();
      double number$$0 = parcel$$3.readDouble();
      com.talrato.moment.sdk.model.biz.payment.CurrencyAmount currencyAmount$$3 = new com.talrato.moment.sdk.model.biz.payment.CurrencyAmount(currency$$0, number$$0);
      // Fills the reserved slot now that the object exists, then records it under the parcel id as
      // well.
      identityMap$$1.put(temp$$0, currencyAmount$$3);
      identityMap$$1.put(identity$$1, currencyAmount$$3);
      return currencyAmount$$3;
    }
  }

}
