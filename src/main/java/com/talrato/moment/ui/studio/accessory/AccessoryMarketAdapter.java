package com.talrato.moment.ui.studio.accessory;

import androidx.fragment.app.Fragment;

import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.ui.market.MarketStickerPackageAdapter;

import java.util.List;

/**
 * The accessory market's package rows: the market's rows, an accessory having no sound.
 */
final class AccessoryMarketAdapter extends MarketStickerPackageAdapter {
	AccessoryMarketAdapter(Fragment fragment, List<StickerPackage> items) {
		super(fragment, items, false);
	}
}
