/*
 * Holds a post id, a favorite count and a favorite flag, read from a JSON object and moved through
 * Parcels.
 */
package com.talrato.moment.rest.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.util.json.JsonModel;

import org.json.JSONObject;

public class FavoriteResult implements Parcelable, JsonModel {

	public String postId = "";
	
	public int favoriteCount;
	
	public boolean isFavorite;

	public FavoriteResult() {}
	
	private FavoriteResult(Parcel p) {
		postId = p.readString();
		favoriteCount = p.readInt();
		isFavorite = p.readByte() != 0;
	}
	
	/**
	 * json is used without a null check, so it must not be null. Missing keys give "", 0 and
	 * false.
	 */
	public FavoriteResult parseJson(JSONObject json) {
		postId = json.optString("post_id");
		favoriteCount = json.optInt("count");
		isFavorite = json.optBoolean("is_favorite");
		return this;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(postId);
		dest.writeInt(favoriteCount);
		// The boolean travels as one byte, 1 or 0, and the parcel constructor maps any non-zero
		// byte back to true.
		dest.writeByte((byte) (isFavorite ? 1 : 0));
	}
	
	public static final Parcelable.Creator<FavoriteResult> CREATOR = new Parcelable.Creator<FavoriteResult>() {
		@Override
		public FavoriteResult[] newArray(int size) {
			return new FavoriteResult[size];
		}
		@Override
		public FavoriteResult createFromParcel(Parcel p) {
			return new FavoriteResult(p);
		}
	};
}
