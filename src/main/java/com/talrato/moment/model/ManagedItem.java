/*
 * Base for downloadable items, holding an id, a version, an md5 and a download State. Subclasses
 * extend the Parcel form by calling super first and then appending their own fields. The state
 * checks compare enum ordinals, so they depend on the declaration order of State.
 */
package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ManagedItem implements Parcelable {

	public enum State {
		NOT_READY, NOT_DOWNLOADED, DOWNLOADING, DOWNLOADED, RETRIEVE, UPGRADE;
	}
	
	public final String id;
	public String version;
	public String md5;
	public State state;

	public ManagedItem(String id, String version, String md5) {
		this(id, version, md5, State.NOT_READY);
	}
	
	public ManagedItem(String id, String version, String md5, State state) {
		super();
		this.id = id;
		this.version = version;
		this.md5 = md5;
		this.state = state;
	}
	
	protected ManagedItem(Parcel in) {
		id = in.readString();
		version = in.readString();
		md5 = in.readString();
		// State is written as a Serializable, so the enum value is restored by its name.
		state = (State) in.readSerializable();
	}

	/**
	 * True for DOWNLOADED, RETRIEVE and UPGRADE, which are the states declared from DOWNLOADED
	 * onward.
	 */
	public boolean isDownloaded() {
		return state.ordinal() >= State.DOWNLOADED.ordinal();
	}

	/**
	 * True for NOT_READY, NOT_DOWNLOADED, RETRIEVE and UPGRADE; false only for DOWNLOADING and
	 * DOWNLOADED.
	 */
	public boolean needsRetrieval() {
		return state.ordinal() <= State.NOT_DOWNLOADED.ordinal() || state.ordinal() >= State.RETRIEVE.ordinal();
	}

	public boolean isPending() {
		return state == State.NOT_READY || state == State.RETRIEVE;
	}
	
    public static final Creator<ManagedItem> CREATOR = new Creator<ManagedItem>() {   
        @Override
        public ManagedItem createFromParcel(Parcel p) {
            return new ManagedItem(p);
        }  
        
        @Override
        public ManagedItem[] newArray(int size) {  
            return new ManagedItem[size];  
        }  
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(version);
		dest.writeString(md5);
		dest.writeSerializable(state);
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("id", id)
			.add("version", version)
			.add("md5", md5)
			.add("state", state)
			.toString();
	}    
}
