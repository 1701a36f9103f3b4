/*
 * Moves a TalratoCard across an Android Parcel using the Parceler identity scheme. The first time
 * an instance is written it gets a fresh id followed by top, clasz and base; later references send
 * only that id. read undoes this in the same order and returns the shared instance for repeated
 * ids. Each writeToParcel and createFromParcel call creates its own IdentityCollection.
 */
package com.talrato.moment.sdk.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class TalratoCard$$Parcelable implements Parcelable, ParcelWrapper<com.talrato.moment.sdk.model.reward.TalratoCard> {

	private com.talrato.moment.sdk.model.reward.TalratoCard talratoCard;

	public TalratoCard$$Parcelable(com.talrato.moment.sdk.model.reward.TalratoCard card) {
		talratoCard = card;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		write(talratoCard, parcel, flags, new IdentityCollection());
	}

	public static void write(com.talrato.moment.sdk.model.reward.TalratoCard card, Parcel parcel, int flags, IdentityCollection identityMap) {
		int id = identityMap.getKey(card);
		if (id != -1) {
			parcel.writeInt(id);
		} else {
			parcel.writeInt(identityMap.put(card));
			// The layout is long, int, long. read must use readLong, readInt, readLong in the same
			// order, or every field after the mismatch is misread.
			parcel.writeLong(card.top);
			parcel.writeInt(card.clasz);
			parcel.writeLong(card.base);
		}
	}

	@Override
	public com.talrato.moment.sdk.model.reward.TalratoCard getParcel() {
		return talratoCard;
	}

	public static com.talrato.moment.sdk.model.reward.TalratoCard read(android.os.Parcel parcel, org.parceler.IdentityCollection identityMap) {
		com.talrato.moment.sdk.model.reward.TalratoCard card = null;
		int id = parcel.readInt();
		if (identityMap.containsKey(id)) {
			if (identityMap.isReserved(id)) {
			    throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			} else {
				return (com.talrato.moment.sdk.model.reward.TalratoCard) identityMap.get(id);
			}
		} else {
			// The new card is held under a reserved key while its three fields are read. It is
			// then stored under the id read from the parcel, so later references resolve to it.
			int reservation = identityMap.reserve();
			card = new com.talrato.moment.sdk.model.reward.TalratoCard();
			identityMap.put(reservation, card);
			card.top = parcel.readLong();
			card.clasz = parcel.readInt();
			card.base = parcel.readLong();
			identityMap.put(id, card);
			return card;
		}
	}

	@Override
	public int describeContents() {
		// 0 declares that no file descriptors are written into the parcel.
		return 0;
	}

	public static final Parcelable.Creator<TalratoCard$$Parcelable> CREATOR = new Parcelable.Creator<TalratoCard$$Parcelable>() {
		@Override
		public TalratoCard$$Parcelable createFromParcel(Parcel parcel) {
			return new TalratoCard$$Parcelable(TalratoCard$$Parcelable.read(parcel, new IdentityCollection()));
		}

		@Override
		public TalratoCard$$Parcelable[] newArray(int size) {
			return new TalratoCard$$Parcelable[size];
		}
	};
}
