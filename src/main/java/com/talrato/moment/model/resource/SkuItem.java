package com.talrato.moment.model.resource;

import com.android.billingclient.api.SkuDetails;

/**
 * A product of the store as the older bank lists it: its id, title and price, with the store's
 * details that a purchase of it starts from.
 */
public class SkuItem {
    public final String sku;
    public final String title;
    public final String price;
    public final SkuDetails details;

    public SkuItem(SkuDetails details) {
        this.details = details;
        this.sku = details.getSku();
        this.title = details.getTitle();
        this.price = details.getPrice();
    }
}
