/*
 * Describes a sticker package as a ManagedItem with a type string, purchase, new and sound flags,
 * display info and creator details, and builds its download and image URLs. The category is never
 * stored in a Parcel; every constructor recomputes it from type, so accessory versus animation
 * follows the type prefix. PackageInfo and Creator are not Parcelable themselves. They are written
 * inline through writeTo and read back through their Parcel constructors, so their field order
 * must match on both sides.
 */
package com.talrato.moment.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrato.moment.base.FileUtils;

import java.io.File;

public class StickerPackage extends ManagedItem {

    /**
     * HISTORY is created already DOWNLOADED, with an empty type. SETTINGS goes through the
     * one-argument constructor, so its type is empty and its state NOT_READY. Because an empty
     * string does not start with acc, its category is ANIMATION.
     */
    public static final StickerPackage HISTORY_PACKAGE = new StickerPackage("HISTORY", "v1.0", "", "", ManagedItem.State.DOWNLOADED, false);
    public static final StickerPackage SETTINGS_PACKAGE = new StickerPackage("SETTINGS");
	
    public static enum Category {
    	/**
    	 * The alias is the path segment that getZipUrl inserts for the category.
    	 */
    	ANIMATION("animation"), ACCESSORY("accessory");
    	
    	private final String mAlias;
    	Category(String alias) {
    		mAlias = alias;
    	}
    	
    	public String getAlias() {
    		return mAlias;
    	}
    }
	
	public static class PackageInfo {

		public String title;
		public String description;
		public int price;
		public String copyright;

		public PackageInfo(String title, String description, int price, String copyright) {
			super();
			this.title = title;
			this.description = description;
			this.price = price;
			this.copyright = copyright;
		}

		protected PackageInfo(Parcel in) {
			title = in.readString();
			description = in.readString();
			price = in.readInt();
			copyright = in.readString();
		}

		public void writeTo(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(description);
			dest.writeInt(price);
			dest.writeString(copyright);
		}

		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("title", title)
				.add("description", description)
				.add("price", price)
				.add("copyright", copyright)
				.toString();
		}
	}

	public static class Creator {
		public String id;
		public String name;
		public String url;

		public Creator(String id, String name, String url) {
			super();
			this.id = id;
			this.name = name;
			this.url = url;
		}

		protected Creator(Parcel in) {
			id = in.readString();
			name = in.readString();
			url = in.readString();
		}

		public void writeTo(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeString(url);
		}

		@Override
		public String toString() {
			return com.google.common.base.MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("name", name)
				.add("url", url)
				.toString();
		}
	}
	
	public Category category;
	public String type;
	public boolean purchased;
	/**
	 * These defaults keep info and creator non-null, which writeToParcel needs because it calls
	 * writeTo on both.
	 */
	public PackageInfo info = new PackageInfo("", "", 0, "");
	public Creator creator = new Creator("", "", "");
	public boolean isNew;
	public boolean withSound;

	protected StickerPackage(Parcel in) {
		super(in);
		type = in.readString();
		purchased = in.readByte() != 0;
		info = new PackageInfo(in);
		creator = new Creator(in);
		isNew = in.readByte() != 0;
		// type must already be read, because category is derived from it rather than parcelled.
		category = categoryOf(type);
		withSound = in.readByte() != 0;
	}

	public StickerPackage(String id, String version, String type, String md5, ManagedItem.State state, boolean purchased) {
		super(id, version, md5, state);
		this.type = type;
		this.purchased = purchased;
		this.category = categoryOf(type);
	}
	
	public StickerPackage(String id, String version, String type, String md5, boolean purchased, PackageInfo info, Creator creator, boolean isNew, boolean withSound) {
		// Goes through the three-argument base constructor, so the state starts as NOT_READY.
		super(id, version, md5);
		this.type = type;
		this.purchased = purchased;
		this.info = info;
		this.creator = creator;
		this.isNew = isNew;
		this.category = categoryOf(type);
		this.withSound = withSound;
	}
	
	public StickerPackage(String id) { this(id, "v1.0", "", "", ManagedItem.State.NOT_READY, false); }
	public StickerPackage(String id, String version, String type, String md5) { this(id, version, type, md5, ManagedItem.State.NOT_READY, false); }

	/**
	 * Built from the package host, the version, the category alias and the id. For example, a type
	 * starting with acc gives the segment accessory and a file named after the id with .zip.
	 */
	public String getZipUrl() {
		return String.format("%s/android/%s/%s/%s.zip", "http://pkg.example", version, category.getAlias(), id);
	}
	
	/**
	 * The fmo layout uses the id twice, as a folder and as the prefix of _main.png; other types
	 * use the shared sticker/main folder.
	 */
	public String getMainImageUrl() {
		return isFmoType(type) ? 
				String.format("%s/eco/%s/%s/%s_main.png", "http://pkg.example", version, id, id) :
				String.format("%s/android/%s/sticker/main/%s_main.png", "http://pkg.example", version, id);
	}

	public String getIconUrl() {
		return isFmoType(type) ? 
				String.format("%s/eco/%s/%s/%s_icon.png", "http://pkg.example", version, id, id) :
				String.format("%s/android/%s/sticker/icon/%s.png", "http://pkg.example", version, id);
	}

	public File getJsonFile(Context c) {
		return FileUtils.getFile(c, id + ".json");
	}

	public static boolean isFmoType(String type2) { return "anim_asset_fmo".equals(type2); }

	public static boolean isEnvironment(StickerPackage sp) { return "anim_env".equals(sp.type); }

	/**
	 * type must be non-null. Any type starting with acc is ACCESSORY, and everything else,
	 * including the empty string, is ANIMATION.
	 */
	public static Category categoryOf(String type) { return type.startsWith("acc") ? Category.ACCESSORY : Category.ANIMATION; }
	
	/**
	 * Packages compare by id alone, in addition to identity.
	 */
	@Override
	public boolean equals(Object o) {
		return super.equals(o) || (o instanceof StickerPackage && ((StickerPackage) o).id.equals(id));
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(type);
		dest.writeByte((byte) (purchased ? 1 : 0));
		info.writeTo(dest, flags);
		creator.writeTo(dest, flags);
		// isNew and withSound are written last, matching the read order in the Parcel constructor,
		// which computes category between them without touching the Parcel.
		dest.writeByte((byte) (isNew ? 1 : 0));
		dest.writeByte((byte) (withSound ? 1 : 0));
	}
	
	@Override
	public String toString() {
		return com.google.common.base.MoreObjects.toStringHelper(this)
			.addValue(super.toString())
			.add("category", category)
			.add("type", type)
			.add("purchased", purchased)
			.add("info", info)
			.add("creator", creator)
			.add("isNew", isNew)
			.add("withSound", withSound)
			.toString();
	}
	
	public String toDebugString() {
		return "{ id: " + id + ", md5: " + md5 + ", state: " + state + ", purchased: " + purchased + " }";
	}
    
    // the nested Creator class above hides Parcelable.Creator here
    public static final Parcelable.Creator<StickerPackage> CREATOR = new Parcelable.Creator<StickerPackage>() {   
        @Override
        public StickerPackage createFromParcel(Parcel p) {
            return new StickerPackage(p);
        }  
        
        @Override
        public StickerPackage[] newArray(int size) {  
            return new StickerPackage[size];  
        }  
    };
}
