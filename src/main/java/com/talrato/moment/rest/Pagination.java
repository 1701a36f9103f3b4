/*
 * Tracks cursor-style paging: the page size, a cursor value taken from one item of the last page,
 * whether more items remain, and the paging direction. selectFrom maps the first item of a newer
 * page or the last item of an older page through a mapper into the cursor, using a PageSelector.
 * It then recomputes hasMore from the page's item count. A parcelled copy keeps size, hasMore and
 * direction but not the cursor value.
 */
package com.talrato.moment.rest;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Pagination<T> implements Parcelable {

	static final String TAG = Pagination.class.getSimpleName();
	
	public static final Parcelable.Creator<Pagination> CREATOR
		= new Parcelable.Creator<Pagination>() {
	    @Override
	    public Pagination createFromParcel(Parcel in) {
	        return new Pagination(in);
	    }

	    @Override
	    public Pagination[] newArray(int size) {
	        return new Pagination[size];
	    }
	};

	int size;
	/**
	 * Cursor for the next request; stays null until setValue or selectFrom stores one.
	 */
	Object value;
	boolean hasMore;
	boolean forNewer;

	public Pagination(int aSize) {
		size = aSize;
	}

	public Pagination(int aSize, boolean aForNewer) {
		size = aSize;
		forNewer = aForNewer;
	}

	/**
	 * The cursor value is not in the Parcel, so a restored page starts with value null.
	 */
	protected Pagination(Parcel in) {
		size = in.readInt();
		hasMore = in.readByte() != 0;
		forNewer = in.readByte() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(size);
		dest.writeByte((byte) (hasMore ? 1 : 0));
		dest.writeByte((byte) (forNewer ? 1 : 0));
	}

	public Pagination<T> setValue(T aValue) {
		this.value = aValue;
		return this;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Clears only the cursor and hasMore; size and direction are kept for the next round.
	 */
	public Pagination<T> reset() {
		value = null;
		hasMore = false;
		return this;
	}
	
	public boolean isMoreAvailable() {
		return hasMore;
	}
	
	public int getSize() {
		return size;
	}

	public void setSize(int aSize) {
		size = aSize;
	}

	/**
	 * Only newer-direction paging can report more: with size 20, 20 or more items gives true, 15
	 * gives false, and an older-direction page always gives false.
	 */
	public boolean hasMoreAfter(int aItemCount) {
		return forNewer && aItemCount >= size;
	}

	// Takes the first item (newer) or the last item (older) of the page as the new cursor value.
	public <S> void selectFrom(List<S> aItems, com.google.common.base.Function<S, T> aMapper) {
		apply(new PageSelector<S, T>(aItems, aMapper) {
			@Override
			public T select(Pagination<T> page, List<S> items, com.google.common.base.Function<S, T> mapper) {
				// For items [a, b, c], a newer page maps a and an older page maps c; an empty page
				// selects null.
				return !items.isEmpty()
						? mapper.apply(items.get(page.forNewer ? 0 : items.size() - 1))
				        : null;
			}
		});
	}
	
	private <S> void apply(PageSelector<S, T> aSelector) {
		aSelector.apply(this);
	}

	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("size", size)
				.add("value", value)
				.add("has_more", hasMore)
				.add("for_newer", forNewer)
				.toString();
	}

	public static abstract class PageSelector<S, T> {
		private final List<S> items;

		private final com.google.common.base.Function<S, T> converter;

		protected PageSelector(List<S> aItems, com.google.common.base.Function<S, T> aMapper) {
			items = aItems;
			converter = aMapper;
		}
		
		public int size() {
			return items.size();
		}
		
		public void apply(Pagination<T> aPage) {
			T value = select(aPage, items, converter);
			// A null selection leaves the previous cursor in place, so an empty page does not lose
			// the position.
			if (value != null) aPage.value = value;
			// hasMore is recomputed after every page, even when the cursor did not change.
			aPage.hasMore = aPage.hasMoreAfter(this.size());
		}
		
		public abstract T select(Pagination<T> aPage, List<S> items, com.google.common.base.Function<S, T> mapper);
	}
}
