/*
 * Lets a Subscription travel inside an Android Parcel, either on its own or nested, as
 * SubscribeResult$$Parcelable does by passing its identity map along. Write and read share one
 * fixed layout after the identity int: requiredPoints, subscribedAt, expiringOn, requiredCard,
 * type as its constant name, then status. A fresh IdentityCollection per writeToParcel or
 * createFromParcel keeps ids local to one parcel.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Subscription$$Parcelable implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.reward.Subscription> {

	private com.talrato.moment.sdk.model.reward.Subscription subscription;

	public Subscription$$Parcelable(com.talrato.moment.sdk.model.reward.Subscription sub) {
		subscription = sub;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(subscription, parcel, flags, new IdentityCollection());
	}

	public static void write(com.talrato.moment.sdk.model.reward.Subscription sub, Parcel parcel, int flags, IdentityCollection identityMap) {
		// A Subscription already written costs only its id. read resolves that id back to the same
		// object, so two holders of one instance still share it afterwards.
		int id = identityMap.getKey(sub);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			parcel.writeInt(identityMap.put(sub));
			parcel.writeInt(sub.requiredPoints);
			parcel.writeLong(sub.subscribedAt);
			parcel.writeLong(sub.expiringOn);
			parcel.writeInt(sub.requiredCard);
			// The constant's name, not its position, is written, so reordering constants does not
			// change the encoding. A null type is sent as a null string.
			parcel.writeString(sub.type == null ? null : sub.type.name());
			parcel.writeInt(sub.status);
		}
	}

	@Override
	public com.talrato.moment.sdk.model.reward.Subscription getParcel() {
		return subscription;
	}

	public static com.talrato.moment.sdk.model.reward.Subscription read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		com.talrato.moment.sdk.model.reward.Subscription sub = null;
		int id = parcel.readInt();
		if (identityMap.containsKey(id)) {
			if (identityMap.isReserved(id)) {
			    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.talrato.moment.sdk.model.reward.Subscription) identityMap.get(id);
			}
		} else {
			// Reserve a slot first and register the empty instance, then read the six fields in
			// write order. Only then is the instance bound to the id taken from the parcel.
			int reservation = identityMap.reserve();
			sub = new com.talrato.moment.sdk.model.reward.Subscription();
			identityMap.put(reservation, sub);
			sub.requiredPoints = parcel.readInt();
			sub.subscribedAt = parcel.readLong();
			sub.expiringOn = parcel.readLong();
			sub.requiredCard = parcel.readInt();
			String typeName = parcel.readString();
			// A name unknown to Subscription.Type makes Enum.valueOf throw
			// IllegalArgumentException.
			sub.type = typeName == null ? null : (com.talrato.moment.sdk.model.reward.Subscription.Type) Enum.valueOf(com.talrato.moment.sdk.model.reward.Subscription.Type.class, typeName);
			sub.status = parcel.readInt();
			identityMap.put(id, sub);
			return sub;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Subscription$$Parcelable> CREATOR = new Parcelable.Creator<Subscription$$Parcelable>() {
		@Override
		public Subscription$$Parcelable createFromParcel(Parcel parcel) {
			return new Subscription$$Parcelable(Subscription$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public Subscription$$Parcelable[] newArray(int size) {
			return new Subscription$$Parcelable[size];
		}
	};
}
