/*
 * Parcels a Payment by writing its scalar fields directly and passing the amount, campaign and
 * card to the static write and read of their own wrappers. One IdentityCollection is passed
 * through every nested call, so the whole payment graph shares one id space and a repeated object
 * is written once. read mirrors write step by step. The Payment is registered before its nested
 * objects are read, so any of them that refers back to it gets this same instance.
 */
package com.talrato.moment.sdk.model.biz.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.sdk.model.biz.campaign.Campaign$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Payment$$Parcelable
    implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.biz.payment.Payment> {

  private com.talrato.moment.sdk.model.biz.payment.Payment payment$$0;

  public Payment$$Parcelable(com.talrato.moment.sdk.model.biz.payment.Payment payment$$2) {
    payment$$0 = payment$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(payment$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(com.talrato.moment.sdk.model.biz.payment.Payment payment$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(payment$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(payment$$1));
      parcel$$1.writeLong(payment$$1.createdAt);
      // Passing the same collection lets each nested wrapper see instances already written
      // anywhere in this parcel. For example, a card that appears earlier is written again only as
      // its id.
      CurrencyAmount$$Parcelable.write(payment$$1.amount, parcel$$1, flags$$0, identityMap$$0);
      Campaign$$Parcelable.write(payment$$1.campaign, parcel$$1, flags$$0, identityMap$$0);
      parcel$$1.writeString(payment$$1.settlementId);
      parcel$$1.writeString(payment$$1.transactionId);
      CreditCard$$Parcelable.write(payment$$1.card, parcel$$1, flags$$0, identityMap$$0);
      // The order createdAt, amount, campaign, settlementId, transactionId, card, status must stay
      // identical in read. A new field has to go in at the same position on both sides.
      parcel$$1.writeInt(payment$$1.status);
    }
  }

  @Override
  public com.talrato.moment.sdk.model.biz.payment.Payment getParcel() {
    // Returns the wrapped payment to code that unwraps this Parcelable.
    return payment$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<Payment$$Parcelable> CREATOR
      = new Parcelable.Creator<Payment$$Parcelable>() {

    @Override
    public Payment$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new Payment$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public Payment$$Parcelable[] newArray(int size) {
      return new Payment$$Parcelable[size];
    }
  };

  public static com.talrato.moment.sdk.model.biz.payment.Payment read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    com.talrato.moment.sdk.model.biz.payment.Payment payment$$3;
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        return (com.talrato.moment.sdk.model.biz.payment.Payment) identityMap$$1.get(identity$$1);
      }
    } else {
      int temp$$0 = identityMap$$1.reserve();
      payment$$3 = new com.talrato.moment.sdk.model.biz.payment.Payment();
      // Registered while still empty, so nested reads can resolve a reference back to this
      // payment.
      identityMap$$1.put(temp$$0, payment$$3);
      payment$$3.createdAt = parcel$$3.readLong();
      payment$$3.amount = CurrencyAmount$$Parcelable.read(parcel$$3, identityMap$$1);
      payment$$3.campaign = Campaign$$Parcelable.read(parcel$$3, identityMap$$1);
      payment$$3.settlementId = parcel$$3.readString();
      payment$$3.transactionId = parcel$$3.readString();
      payment$$3.card = CreditCard$$Parcelable.read(parcel$$3, identityMap$$1);
      payment$$3.status = parcel$$3.readInt();
      // Stores the completed payment under the parcel's id, for back-references later in the same
      // read.
      identityMap$$1.put(identity$$1, payment$$3);
      return payment$$3;
    }
  }

}
