package com.talrato.moment.model;

/**
 * A pack of points that the store sells: its product id, the title the store gives it and its
 * price as the store shows it.
 */
public class PurchaseItem {
    public final String id;
    public final String title;
    public final String price;

    public PurchaseItem(String id, String title, String price) {
        this.id = id;
        this.title = title;
        this.price = price;
    }

    @Override
    public String toString() {
        return "{ id: " + id + ", title: " + title + ", price: " + price + " }";
    }
}
