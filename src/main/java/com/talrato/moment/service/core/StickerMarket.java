package com.talrato.moment.service.core;

import android.widget.ImageView;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.api.ApiCall;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The older sticker market's calls (ServiceLocator's market and stickers). The newer server keeps
 * no sticker market, so its package lists fail as a request that reached no server does.
 */
public class StickerMarket {

  /** Every package on sale, by the market list (MarketType id) that shows it. */
  public ApiCall<Multimap<String, StickerPackage>> fetchAllPackages() {
    return ApiCall.unanswered("market/packages");
  }

  /** The next page of a market list, after the pagination's value. */
  public ApiCall<List<StickerPackage>> fetchMorePackages(String categoryId, Pagination<String> pagination) {
    return ApiCall.unanswered("market/packages_more");
  }

  /** Every sticker package, of both categories. */
  public ApiCall<List<StickerPackage>> listPackages() {
    return ApiCall.unanswered("sticker/packages");
  }

  /**
   * The package of the id among those the market pages have loaded (MarketPage's "market:data"),
   * or a bare package of that id.
   */
  @SuppressWarnings("unchecked")
  public StickerPackage getPackage(String id) {
    Object data = Preferences.getInstance().get("market:data");
    if (data instanceof Map) {
      for (Collection<StickerPackage> packages : ((Map<String, Collection<StickerPackage>>) data).values()) {
        for (StickerPackage sp : packages) if (sp.id.equals(id)) return sp;
      }
    }
    return new StickerPackage(id);
  }

  public void loadIcon(StickerPackage sp, ImageView view) {
    String url = sp.getIconUrl();
    ImageLoader.with(ApplicationLoader.appContext).load(url).diskCache(FileUtils.getCacheFile(url).getPath()).build().into(view);
  }
}
