package com.talrato.moment.widget;

/**
 * Receives the text TalratoSearchBar submits.
 */
public interface OnSearchListener {
    void onSearch(String text);
}
