/*
 * Carries a RewardDetails through an Android Parcel. Its nested LatestPost and Place go through
 * their own Parcelable helpers with the same IdentityCollection, so an instance met twice within
 * one write is sent once. writeToParcel and CREATOR open a fresh map per parcel. The static write
 * and read must stay in step, emitting and consuming post, rewardedAt, campaignId, redeemType, id,
 * place, rewardItem, type, points and status in that order, with the enum carried as its constant
 * name.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class RewardDetails$$Parcelable implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.reward.RewardDetails> {

	private com.talrato.moment.sdk.model.reward.RewardDetails rewardDetails;

	public RewardDetails$$Parcelable(com.talrato.moment.sdk.model.reward.RewardDetails details) {
		rewardDetails = details;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(rewardDetails, parcel, flags, new IdentityCollection());
	}

	public static void write(com.talrato.moment.sdk.model.reward.RewardDetails details, Parcel parcel, int flags, IdentityCollection identityMap) {
		// -1 means this map has not seen the object. Otherwise only its id is written, and read
		// returns the already-built instance for it.
		int id = identityMap.getKey(details);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			parcel.writeInt(identityMap.put(details));
			// The nested writers receive the same identityMap, so ids stay unique across the whole
			// object graph of this parcel.
			com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable.write(details.post, parcel, flags, identityMap);
			parcel.writeLong(details.rewardedAt);
			parcel.writeString(details.campaignId);
			// A null redeemType is written as a null string, which read maps back to null.
			parcel.writeString(details.redeemType == null ? null : details.redeemType.name());
			parcel.writeString(details.id);
			com.talrato.moment.sdk.model.poi.Place$$Parcelable.write(details.place, parcel, flags, identityMap);
			parcel.writeString(details.rewardItem);
			parcel.writeString(details.type);
			parcel.writeLong(details.points);
			parcel.writeInt(details.status);
		}
	}

	@Override
	public com.talrato.moment.sdk.model.reward.RewardDetails getParcel() {
		return rewardDetails;
	}

	public static com.talrato.moment.sdk.model.reward.RewardDetails read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		com.talrato.moment.sdk.model.reward.RewardDetails details = null;
		int id = parcel.readInt();
		if (identityMap.containsKey(id)) {
			// A reserved id means the instance with that id is still being filled in further up
			// the call chain. Rather than return a half-built object, reading stops with an
			// exception.
			if (identityMap.isReserved(id)) {
			    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.talrato.moment.sdk.model.reward.RewardDetails) identityMap.get(id);
			}
		} else {
			int reservation = identityMap.reserve();
			details = new com.talrato.moment.sdk.model.reward.RewardDetails();
			// The instance is registered before the nested LatestPost and Place reads, which keeps
			// its reserved slot occupied while those reads run.
			identityMap.put(reservation, details);
			details.post = com.talrato.moment.sdk.model.poi.LatestPost$$Parcelable.read(parcel, identityMap);
			details.rewardedAt = parcel.readLong();
			details.campaignId = parcel.readString();
			String redeemTypeName = parcel.readString();
			// Enum.valueOf throws IllegalArgumentException for a name that matches no
			// Subscription.Type constant. Renaming a constant therefore breaks reading any parcel
			// written under the old name.
			details.redeemType = redeemTypeName == null ? null : (com.talrato.moment.sdk.model.reward.Subscription.Type) Enum.valueOf(com.talrato.moment.sdk.model.reward.Subscription.Type.class, redeemTypeName);
			details.id = parcel.readString();
			details.place = com.talrato.moment.sdk.model.poi.Place$$Parcelable.read(parcel, identityMap);
			details.rewardItem = parcel.readString();
			details.type = parcel.readString();
			details.points = parcel.readLong();
			details.status = parcel.readInt();
			identityMap.put(id, details);
			return details;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RewardDetails$$Parcelable> CREATOR = new Parcelable.Creator<RewardDetails$$Parcelable>() {
		@Override
		public RewardDetails$$Parcelable createFromParcel(Parcel parcel) {
			return new RewardDetails$$Parcelable(RewardDetails$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public RewardDetails$$Parcelable[] newArray(int size) {
			return new RewardDetails$$Parcelable[size];
		}
	};
}
