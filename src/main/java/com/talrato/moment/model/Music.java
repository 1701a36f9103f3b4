/*
 * Describes a music track as a ManagedItem with a provider, a name, a playback Uri and a start
 * offset. Official tracks get their Uri from their FileUtils file at construction. The
 * constructors without a state pick DOWNLOADED or NOT_DOWNLOADED by whether that file exists. The
 * Parcel form appends provider, name, uri and seekTo after the base fields.
 */
package com.talrato.moment.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.base.FileUtils;

import java.io.File;

public class Music extends ManagedItem {
    
	public static enum Provider {
		LOCAL, VOICE_RECORD, OFFICIAL
	}
	
	/**
	 * Built when the class loads, so its Uri is computed at that time from the music file for id
	 * default.
	 */
	public static final Music DEFAULT_MUSIC = new Music(Provider.OFFICIAL, "default", "A Passing Glance", "", State.DOWNLOADED);
	
	public Provider provider;
	public String name;
	public Uri uri;
	public int seekTo = 0;

	/**
	 * Reads the ManagedItem fields, then provider, name, uri and seekTo in the order writeToParcel
	 * writes them.
	 */
	protected Music(Parcel in) {
		super(in);
		String p = in.readString();
		provider = p == null ? null : Provider.valueOf(p);
		name = in.readString();
		uri = in.readParcelable(Uri.class.getClassLoader());
		seekTo = in.readInt();
	}	
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// The provider is written as its enum name, or as null, and the reading constructor maps
		// null back to null.
		dest.writeString(provider == null ? null : provider.name());
		dest.writeString(name);
		dest.writeParcelable(uri, flags);
		dest.writeInt(seekTo);
	}
	
	public Music(Provider provider, String id, String name, String md5, State state) {
		super(id, "", md5, state);
		this.provider = provider;
		this.name = name;
		// Other providers leave uri null until a caller sets it.
		if (Provider.OFFICIAL == provider) {
			uri = Uri.fromFile(getFile());
		}
	}
	
	public Music(String id, String name) {
		this(Provider.OFFICIAL, id, name, "");
	}
	
	public Music(Provider provider, String id, String name) {
		this(provider, id, name, "");
	}
	
	public Music(Provider provider, String id, String name, String md5) {
		this(provider, id, name, md5, FileUtils.getMusicFile(id).exists() ? State.DOWNLOADED : State.NOT_DOWNLOADED);
	}
	
	public String getRelativePath() {
		return String.format("other/music/music_0001/%s.aac", id);
	}
	
	public File getFile() {
		return FileUtils.getMusicFile(id);
	}
	
	/**
	 * Two tracks match when they are the same object, or when this one has a non-null Uri equal to
	 * the other's. ManagedItem does not override equals, so super.equals is identity.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof Music && uri != null && uri.equals(((Music) o).uri));
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.addValue(super.toString())
			.add("provider", provider)
			.add("name", name)
			.add("uri", uri)
			.add("seek_to", seekTo)
			.toString();
	}
    
    public static final Parcelable.Creator<Music> CREATOR = new Creator<Music>() {   
        @Override
        public Music createFromParcel(Parcel p) {
            return new Music(p);
        }  
        
        @Override
        public Music[] newArray(int size) {  
            return new Music[size];  
        }  
    };
}
