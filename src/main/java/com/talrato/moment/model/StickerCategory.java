package com.talrato.moment.model;

/**
 * A category of the sticker market: its id (the market list it opens), title and icon.
 */
public class StickerCategory {
    public String id = "";
    public String title = "";
    public String iconUrl = "";

    public StickerCategory(String id, String title, String iconUrl) {
        this.id = id;
        this.title = title;
        this.iconUrl = iconUrl;
    }

    /** The name of the icon's cache file. */
    public String getCacheName() {
        return "category_" + id + ".png";
    }
}
