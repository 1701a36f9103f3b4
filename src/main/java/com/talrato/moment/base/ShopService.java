package com.talrato.moment.base;

import android.content.Intent;

import com.talrato.moment.model.enums.ProductType;
import com.talrato.moment.rest.api.ApiCall;
import com.talrato.moment.sdk.ResponseHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * The older shop's news: the products of each type that are new to the user (bought or given), as
 * the shop server last told them, until it tells none; a refresh asks it again and tells the
 * studio (UpdateNewItems). No newer server path gives them, so a refresh fails, as a request that
 * reached no server does, and the news stay as they were.
 */
public class ShopService {
	private final Map<ProductType, Collection<Integer>> newItems = new EnumMap<ProductType, Collection<Integer>>(ProductType.class);

	public void refresh() {
		ApiCall.<Map<ProductType, Collection<Integer>>>unanswered("shop/news").enqueue(new ResponseHandler<Map<ProductType, Collection<Integer>>>() {
			@Override
			public void onResult(Map<ProductType, Collection<Integer>> news) {
				synchronized (ShopService.this) {
					newItems.clear();
					newItems.putAll(news);
				}
				AppContext.getBroadcaster().sendBroadcast(new Intent("com.talrato.moment.UpdateNewItems"));
			}
		});
	}

	/** The type's new product ids. */
	public synchronized Collection<Integer> getNewItems(ProductType type) {
		Collection<Integer> ids = newItems.get(type);
		return ids != null ? new ArrayList<Integer>(ids) : new ArrayList<Integer>();
	}

	public Collection<Integer> getNewIds(ProductType type) {
		return getNewItems(type);
	}

	public boolean hasNewItems(ProductType type) {
		return !getNewItems(type).isEmpty();
	}

	public boolean hasNew(ProductType type) {
		return hasNewItems(type);
	}

	/** Whether the type has no news left. */
	public boolean isUpToDate(ProductType type) {
		return !hasNewItems(type);
	}

	public boolean isCleared(ProductType type) {
		return isUpToDate(type);
	}
}
