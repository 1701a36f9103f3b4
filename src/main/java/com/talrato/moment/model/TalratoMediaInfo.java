/*
 * Carries media fields: a track name, artist and source, a music Uri, a sound Uri, a mute flag and
 * a start offset, parcelled in that order. applyMusic fills the track fields from a Music. clone
 * and copy both return a shallow field copy made by Object.clone.
 */
package com.talrato.moment.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TalratoMediaInfo implements Parcelable, Cloneable {

	public String name = "";
	public String artist = "";
	public String source = "";
	
	public Uri musicUri;
	public Uri soundUri;
	public boolean mute;
	public int seekTo;

	public TalratoMediaInfo() {
	}
	
	@Override
	public Object clone() {
		return copy();
	}
	
	/**
	 * Copies only uri, name and seekTo from the Music; artist, source, soundUri and mute keep
	 * their values. Returns this so calls can chain.
	 */
	public TalratoMediaInfo applyMusic(Music music) {
		musicUri = music.uri;
		name = music.name;
		seekTo = music.seekTo;
		return this;
	}
	
	TalratoMediaInfo(Parcel in) {
		name = in.readString();
		artist = in.readString();
		source = in.readString();
		musicUri = in.readParcelable(Uri.class.getClassLoader());
		soundUri = in.readParcelable(Uri.class.getClassLoader());
		mute = in.readByte() != 0;
		seekTo = in.readInt();
	}
	
	public TalratoMediaInfo copy() {
		TalratoMediaInfo clone = null;
		try {
			// The class implements Cloneable, so Object.clone succeeds here and the catch branch,
			// which would return null, is not reached.
			clone = (TalratoMediaInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

    public static final Parcelable.Creator<TalratoMediaInfo> CREATOR = new Creator<TalratoMediaInfo>() {   
        @Override
        public TalratoMediaInfo createFromParcel(Parcel p) {
            return new TalratoMediaInfo(p);
        }  
        
        @Override
        public TalratoMediaInfo[] newArray(int size) {  
            return new TalratoMediaInfo[size];  
        }  
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(artist);
		dest.writeString(source);
		dest.writeParcelable(musicUri, flags);
		dest.writeParcelable(soundUri, flags);
		dest.writeByte((byte) (mute ? 1 : 0));
		dest.writeInt(seekTo);
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.add("music_uri", musicUri)
			.add("sound_uri", soundUri)
			.add("is_mute", mute)
			.add("seek_to", seekTo)
			.toString();
	}
}
