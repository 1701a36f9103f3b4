/*
 * Models one sticker inside a package, identified by its package id and its own id. It builds
 * remote asset, preview and video URLs and a local video file from a StickerPackage passed in. The
 * URL layout depends on whether the package type is the fmo one, and the version in each URL comes
 * from the package rather than from the sticker. Parcelling appends pkgId after the ManagedItem
 * fields.
 */
package com.talrato.moment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.base.FileUtils;

import java.io.File;

public class Sticker extends ManagedItem {

    public final String pkgId;
    // the text of a description or copyright row (StickerPage adds them as stickers of that id)
    public final String text = id;

	public Sticker(String pkgId, String id) { 
		this(pkgId, id, ""); 
	}
	
	public Sticker(String pkgId, String id, String md5) { 
		this(pkgId, id, md5, State.NOT_READY); 
	}
	
	public Sticker(String pkgId, String id, String md5, State state) {
		// Every sticker built here gets version v1.0. The two shorter constructors default md5 to
		// an empty string and state to NOT_READY.
		super(id, "v1.0", md5, state);
		this.pkgId = pkgId;
	}
	
	protected Sticker(Parcel in) {
		super(in);
		pkgId = in.readString();
	}
	
	public String getAssetUrl(StickerPackage sp) {
		return StickerPackage.isFmoType(sp.type) ? 
				String.format("%s/eco/%s/%s/asset/%s.png", "http://pkg.example", sp.version, pkgId, id)
				: String.format("%s/android/%s/sticker/pkg/%s/%s.png", "http://pkg.example", sp.version, pkgId, id);
	}
	
	public String getPreviewUrl(StickerPackage sp) {
		return StickerPackage.isFmoType(sp.type) ?
				String.format("%s/eco/%s/%s/preview/%s.mp4", "http://pkg.example", sp.version, pkgId, id)
				: String.format("%s/android/%s/preview/%s/%s.mp4", "http://pkg.example", sp.version, pkgId, id);
	}
	
	/**
	 * Always uses the eco layout, unlike the asset and preview URL methods above.
	 */
	public String getVideoUrl(StickerPackage sp) {
		return String.format("%s/eco/%s/%s/asset/%s.mp4", "http://pkg.example", sp.version, pkgId, id);
	}
	
	public File getLocalVideoFile(StickerPackage sp) {
		return new File(FileUtils.getStickerPackageDir(sp.id), id + ".mp4");
	}
	
	/**
	 * Besides identity, two stickers are equal when both their pkgId and their id match.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof Sticker && ((Sticker) o).pkgId.equals(pkgId) && ((Sticker) o).id.equals(id));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(pkgId);
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
				.addValue(super.toString())
				.add("pkg_id", pkgId)
				.toString();
	}
	
    public static final Parcelable.Creator<Sticker> CREATOR = new Creator<Sticker>() {   
        @Override
        public Sticker createFromParcel(Parcel p) {
            return new Sticker(p);
        }  
        
        @Override
        public Sticker[] newArray(int size) {  
            return new Sticker[size];  
        }  
    };
}
