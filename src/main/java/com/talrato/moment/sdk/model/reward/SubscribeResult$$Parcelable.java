/*
 * Parcels a SubscribeResult as an identity int, then its nested Subscription, then its status. The
 * Subscription goes through Subscription$$Parcelable using the same IdentityCollection. The static
 * read consumes the same sequence and rebuilds the object graph, returning the existing instance
 * whenever an id repeats within one parcel. writeToParcel and CREATOR each begin with a new map,
 * so ids never carry over between parcels.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class SubscribeResult$$Parcelable implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.reward.SubscribeResult> {

	private com.talrato.moment.sdk.model.reward.SubscribeResult subscribeResult;

	public SubscribeResult$$Parcelable(com.talrato.moment.sdk.model.reward.SubscribeResult result) {
		subscribeResult = result;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(subscribeResult, parcel, flags, new IdentityCollection());
	}

	public static void write(com.talrato.moment.sdk.model.reward.SubscribeResult result, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey gives -1 for an object this map has not recorded. Anything else is a back
		// reference, written as the bare id.
		int id = identityMap.getKey(result);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			parcel.writeInt(identityMap.put(result));
			// Sharing identityMap with the nested writer means the Subscription gets its own id
			// from the same map.
			com.talrato.moment.sdk.model.reward.Subscription$$Parcelable.write(result.subscription, parcel, flags, identityMap);
			parcel.writeInt(result.status);
		}
	}

	@Override
	public com.talrato.moment.sdk.model.reward.SubscribeResult getParcel() {
		return subscribeResult;
	}

	public static com.talrato.moment.sdk.model.reward.SubscribeResult read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		com.talrato.moment.sdk.model.reward.SubscribeResult result = null;
		int id = parcel.readInt();
		if (identityMap.containsKey(id)) {
			// Reserved ids belong to objects whose read has begun but not finished. A reference to
			// one cannot be resolved here, so reading stops.
			if (identityMap.isReserved(id)) {
			    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.talrato.moment.sdk.model.reward.SubscribeResult) identityMap.get(id);
			}
		} else {
			// The reservation is placed before the nested Subscription read. The id from the
			// parcel is bound only after status has been read.
			int reservation = identityMap.reserve();
			result = new com.talrato.moment.sdk.model.reward.SubscribeResult();
			identityMap.put(reservation, result);
			result.subscription = com.talrato.moment.sdk.model.reward.Subscription$$Parcelable.read(parcel, identityMap);
			result.status = parcel.readInt();
			identityMap.put(id, result);
			return result;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SubscribeResult$$Parcelable> CREATOR = new Parcelable.Creator<SubscribeResult$$Parcelable>() {
		@Override
		public SubscribeResult$$Parcelable createFromParcel(Parcel parcel) {
			return new SubscribeResult$$Parcelable(SubscribeResult$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public SubscribeResult$$Parcelable[] newArray(int size) {
			return new SubscribeResult$$Parcelable[size];
		}
	};
}
