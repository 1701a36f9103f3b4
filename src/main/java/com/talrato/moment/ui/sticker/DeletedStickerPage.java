/*
 * Shows a sticker page like MarketStickerPage, but with the showInfo flag cleared and the price
 * and coin views hidden after the parent has built the view. Each of the two views is checked for
 * null before it is hidden.
 */
package com.talrato.moment.ui.sticker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.ui.market.MarketStickerPage;

public class DeletedStickerPage extends MarketStickerPage {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = super.onCreateView(inflater, container, savedInstanceState);
		showInfo = false;
		if (priceView != null) priceView.setVisibility(View.GONE);
		if (coinsView != null) coinsView.setVisibility(View.GONE);
		return result;
	}
}
