/*
 * Wraps a RedeemResult so it can travel through an Android Parcel. It uses the Parceler
 * IdentityCollection so each instance is written once, and the same instance comes back when it
 * reappears. writeToParcel and CREATOR each start a fresh identity map and hand off to the static
 * write and read. Those two must agree field by field, in order and type: a leading identity int,
 * then four ints for totalPoints, lackPoints, availablePoints and status.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class RedeemResult$$Parcelable implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.reward.RedeemResult> {

	private com.talrato.moment.sdk.model.reward.RedeemResult redeemResult;

	public RedeemResult$$Parcelable(com.talrato.moment.sdk.model.reward.RedeemResult result) {
		redeemResult = result;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(redeemResult, parcel, flags, new IdentityCollection());
	}

	public static void write(com.talrato.moment.sdk.model.reward.RedeemResult result, Parcel parcel, int flags, IdentityCollection identityMap) {
		// getKey returns -1 for an object this map has not recorded yet. A known object is written
		// as its id alone, so a shared instance costs a single int.
		int id = identityMap.getKey(result);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			// put assigns the next id and records it, so later references to this same instance
			// take the branch above.
			parcel.writeInt(identityMap.put(result));
			parcel.writeInt(result.totalPoints);
			parcel.writeInt(result.lackPoints);
			parcel.writeInt(result.availablePoints);
			parcel.writeInt(result.status);
		}
	}

	@Override
	public com.talrato.moment.sdk.model.reward.RedeemResult getParcel() {
		return redeemResult;
	}

	public static com.talrato.moment.sdk.model.reward.RedeemResult read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		com.talrato.moment.sdk.model.reward.RedeemResult result = null;
		int id = parcel.readInt();
		// A known id either points to an instance still being built, which cannot be returned, or
		// to a finished one that is returned as is.
		if (identityMap.containsKey(id)) {
			if (identityMap.isReserved(id)) {
			    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.talrato.moment.sdk.model.reward.RedeemResult) identityMap.get(id);
			}
		} else {
			// The new instance is held under a reserved key while its fields are read. It is bound
			// to the id from the parcel only after all four ints have been consumed.
			int reservation = identityMap.reserve();
			result = new com.talrato.moment.sdk.model.reward.RedeemResult();
			identityMap.put(reservation, result);
			// Read order must mirror write order; swapping two lines here would silently swap
			// point values, since all four are plain ints.
			result.totalPoints = parcel.readInt();
			result.lackPoints = parcel.readInt();
			result.availablePoints = parcel.readInt();
			result.status = parcel.readInt();
			identityMap.put(id, result);
			return result;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RedeemResult$$Parcelable> CREATOR = new Parcelable.Creator<RedeemResult$$Parcelable>() {
		@Override
		public RedeemResult$$Parcelable createFromParcel(Parcel parcel) {
			return new RedeemResult$$Parcelable(RedeemResult$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public RedeemResult$$Parcelable[] newArray(int size) {
			return new RedeemResult$$Parcelable[size];
		}
	};
}
