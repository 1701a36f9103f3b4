/*
 * Represents a panorama item as a ManagedItem with a file Uri and a Metadata record holding an int
 * type, a path and dimensions. Construction derives both the Uri and metadata.path from the file
 * that FileUtils gives for the id. The four-argument constructor chooses the state by whether that
 * file already exists. Parcelling appends the Uri and then the Metadata, as a nested Parcelable,
 * after the base fields.
 */
package com.talrato.moment.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.base.FileUtils;

import java.io.File;

public class PanoramaPhoto extends ManagedItem {

	/**
	 * Plain holder that parcels type, path, width and height in that order. The no-argument form
	 * leaves the ints at 0 and path null.
	 */
	public static class Metadata implements Parcelable {
		public int type;
		public String path;
		public int width;
		public int height;

		public Metadata() {}
		
		public Metadata(int type, String path, int width, int height) {
			super();
			this.type = type;
			this.path = path;
			this.width = width;
			this.height = height;
		}

		Metadata(Parcel in) {
			type = in.readInt();
			path = in.readString();
			width = in.readInt();
			height = in.readInt();
		}

	    public static final Parcelable.Creator<Metadata> CREATOR =
	    new Creator<Metadata>() {   
	        @Override
	        public Metadata createFromParcel(Parcel p) {
	            return new Metadata(p);
	        }
	        
	        @Override
	        public Metadata[] newArray(int size) {  
	            return new Metadata[size];  
	        }  
	    };
		
		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("type", type)
				.add("path", path)
				.add("width", width)
				.add("height", height)
				.toString();
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeString(path);
			dest.writeInt(width);
			dest.writeInt(height);
		}
	}
	
	public Uri uri;
	/**
	 * Initialised here so the constructors can set its fields directly; the Parcel constructor
	 * replaces it with the copy it reads.
	 */
	public Metadata metadata = new Metadata();
	
	protected PanoramaPhoto(Parcel in) {
		super(in);
		uri = in.readParcelable(Uri.class.getClassLoader());
		metadata = in.readParcelable(Metadata.class.getClassLoader());
	}
	
	/**
	 * Width and height are not set here and stay 0.
	 */
	public PanoramaPhoto(String id, String version, String md5, ManagedItem.State state, int type) {
		super(id, version, md5, state);
		uri = Uri.fromFile(getFile());
		metadata.path = getFile().getPath();
		metadata.type = type;
	}

	public PanoramaPhoto(String id, String version, String md5, int type) {
		this(id, version, md5, FileUtils.getPanoramaFile(id).exists() ? State.DOWNLOADED : State.NOT_DOWNLOADED, type);
	}
	
	/**
	 * Relative form without a leading slash: for example, id p7 gives
	 * other/360bg/360bg_0001/p7.jpg. The thumbnail path below starts with a slash and adds _thn to
	 * the name.
	 */
	public String getRelativePath() {
		return String.format("other/360bg/360bg_0001/%s.jpg", id);
	}

	public String getThumbnailPath() {
		return String.format("/other/360bg/360bg_0001/thumbnail/%s_thn.jpg", id);
	}

	public File getFile() {
		return FileUtils.getPanoramaFile(id);
	}
	
	public File getJpgFile() {
		return FileUtils.getFileWithExtension(id, "jpg");
	}
	
	/**
	 * Matches the same object, or another panorama whose Uri equals this one's non-null Uri.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof PanoramaPhoto && uri != null && uri.equals(((PanoramaPhoto) o).uri));
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(uri, flags);
		dest.writeParcelable(metadata, flags);
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.addValue(super.toString())
			.add("uri", uri)
			.add("metadata", metadata)
			.toString();
	}
	
	public static final Parcelable.Creator<PanoramaPhoto> CREATOR = new Creator<PanoramaPhoto>() {   
        @Override
        public PanoramaPhoto createFromParcel(Parcel p) {
            return new PanoramaPhoto(p);
        }  
        
        @Override
        public PanoramaPhoto[] newArray(int size) {  
            return new PanoramaPhoto[size];  
        }  
    };	
}
