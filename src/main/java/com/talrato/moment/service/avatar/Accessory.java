/*
 * Describes one avatar accessory through public fields, which are filled by the importer, the
 * Parcelable wrapper or the constructors. Equality and hashing use id alone. Icon location,
 * ownership and wearing state are all looked up by id through the AccessoryManager singleton.
 * showIcon loads the icon with ImageLoader into an ImageView, using the resolved URL together with
 * the matching local file path.
 */
package com.talrato.moment.service.avatar;

import android.content.Context;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.bitblast.LoadRequest.LoadCallback;
import com.talrato.moment.bitblast.RequestBuilder;
import com.google.common.base.MoreObjects;

import java.io.File;
import java.util.Collection;

import org.parceler.Parcel;

@Parcel
public class Accessory {

	public String id;
	public String version;
	public int state;
	public int price;
	public String category;
	public boolean isNew;
	public int displayOrder;

	public Accessory() {
	}

	public Accessory(String id) {
		this.id = id;
	}

	public Accessory(String id, String category, int state, int price, boolean isNew, String version, int display_order) {
		this.id = id;
		this.category = category;
		this.state = state;
		this.price = price;
		this.isNew = isNew;
		this.version = version;
		this.displayOrder = display_order;
	}

	@Override
	public boolean equals(Object obj) {
		// Matches on id only, so two records with different version or price still count as equal;
		// AccessoryImporter relies on this to find the earlier copy of an entry.
		return super.equals(obj) || obj instanceof Accessory && ((Accessory) obj).id.equals(this.id);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, which also uses id alone; id must be set before an instance goes
		// into a hash-based collection.
		return id.hashCode();
	}

	public File getIcon(Context context) {
		// The local icon file is derived from the same resolved URL that showIcon downloads from.
		return FileUtils.toFile(AccessoryManager.getInstance(context).resolveUrl(id));
	}

	public void showIcon(final ImageView iv) {
		Context ctx = iv.getContext();
		final String url = AccessoryManager.getInstance(ctx).resolveUrl(id);
		RequestBuilder rb = ImageLoader.with(ctx)
				.uri(url)
				.path(getIcon(ctx).getPath());
		// The view's tag holds the id it last showed, so the loading placeholder appears only when
		// the view switches to a different accessory, not when the same one is reloaded.
		if (!id.equals(iv.getTag())) {
			iv.setTag(id);
			rb.placeholder(R.drawable.loading);
		}
		rb.intoWithCallback(iv, new LoadCallback() {

			@Override
			public void onSuccess() {
				// nothing to do
			}

			@Override
			public void onError() {
				// A failed load is only logged; the view keeps whatever it showed before.
				Logger.warn("Accessory", "Failed to download image from " + url);
			}
		});
	}

	public boolean isOwned(Context context) {
		return AccessoryManager.getInstance(context).getReceivedIds().contains(id);
	}

	public boolean isWearing(Context context) {
		Collection<String> ids = AccessoryManager.getInstance(context).getWearingAccessories();
		return ids.isEmpty() ?
		// when no accessory, return if this is a default accessory
				AccessoryManager.DEFAULT_ACCESSORIES.contains(id) :
				// otherwise, return if accessories contains this one
				ids.contains(id);
	}

	public void setWearing(Context context, boolean wearing) {
		// Only true is acted on: it attaches this accessory through the manager.
		if (wearing)
			AccessoryManager.getInstance(context).attachAccessory(this);
	}

	@Override
	public String toString() {
		// The labels use the snake_case names of the accessories table columns.
		return MoreObjects.toStringHelper(this)
				.add("id", id)
				.add("category", category)
				.add("state", state)
				.add("price", price)
				.add("is_new", isNew)
				.add("version", version)
				.add("display_order", displayOrder)
				.toString();
	}
}
