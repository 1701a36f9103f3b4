/*
 * Lists the sticker packages of one market category, named by the "id" argument, with a banner at
 * the top once MarketPage has one. loadPackages reads the category's set from the shared
 * "market:data" map. An empty set means nothing is cached yet, so the page waits for
 * PackagesReceived and then calls showLoading. The first call with cached data shows the whole set
 * and records its size in pagination. Later calls fetch further packages from that point, append
 * them to the cached set and pass them to onPackagesLoaded. ListAssetAdapter adds a banner view
 * type on top of MarketStickerPackageAdapter.
 */
package com.talrato.moment.ui.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.MarketType;
import com.talrato.moment.rest.Pagination;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.market.MarketPackageListPage;
import com.talrato.moment.ui.market.MarketPage;
import com.talrato.moment.ui.market.MarketStickerPackageAdapter;
import com.talrato.moment.ui.sticker.StickerPackageAdapter;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MarketListPage extends MarketPackageListPage {
  public static final String TAG = MarketListPage.class.getSimpleName();

  /**
   * The string value holds the point where the next fetch starts. It stays empty until the cached
   * set has been shown once.
   */
  private final Pagination<String> pagination = new Pagination<>(30);
  private final BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      unregisterReceiver(this);
      showBanner();
    }
  };

  /**
   * The receiver unregisters itself on the first PackagesReceived broadcast and then calls
   * showLoading.
   */
  private final BroadcastReceiver packagesReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      unregisterReceiver(this);
      showLoading();
    }
  };

  private String categoryId;
  private String title;

  @Override
  protected AdaptedRecyclerView.ListAdapter createAdapter() {
    // The list adapter is built by createPackageAdapter.
    return createPackageAdapter();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    categoryId = getArguments().getString("id");
    title = getArguments().getString("title");
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    // if there are still banners loading, register for coming banner-data
    if (!MarketPage.hasBanners())
      registerReceiver(bannerReceiver, new String[]{"com.talrato.moment.BannerReceived"});
  }

  @Override
  public void setupToolbar() {
    getToolbar()
      .setColor(getColorSafe(R.color.market_primary))
      .setOnIconClickListener(v -> onNavigationIconClick(v));

    // Without a title the page shows the market title with an X icon; with a title it shows that
    // title with a back arrow.
    if (TextUtils.isEmpty(title))
      getToolbar().setTitleRes(R.string.designer_market).setIconState(MaterialMenuDrawable.IconState.X);
    else
      getToolbar().setTitle(title).setIconState(MaterialMenuDrawable.IconState.ARROW);
  }

  private void onNavigationIconClick(View v) {
    onBackPressed();
  }

  @Override
  public void onLayoutRotated(boolean landscape) {
    super.onLayoutRotated(landscape);

    ListAssetAdapter adapter = (ListAssetAdapter) mListView.getAdapter();
    if (adapter.getItemCount() > 0 && adapter.getItemViewType(0) == ListAssetAdapter.TYPE_BANNER) {
      adapter.notifyItemChanged(0);
    }
  }

  @Override
  public boolean onBackPressed() {
    return MarketPage.handleBackPressed(this) ? true : super.onBackPressed();
  }

  @Override
  protected boolean loadPackages() {
    boolean handled = true;

    Map<String, LinkedHashSet<StickerPackage>> data = (Map<String, LinkedHashSet<StickerPackage>>) Preferences.getInstance().get("market:data");
    // Putting an empty set into the shared map means data.get below never returns null. Because
    // the home page's fetch adds to existing sets, it later fills this same set object.
    if (!data.containsKey(categoryId)) {
      data.put(categoryId, new LinkedHashSet<>());
    }

    LinkedHashSet<StickerPackage> set = data.get(categoryId);
    int index = set.size();
    // When handled is false, the caller is told that nothing was loaded yet.
    if (index == 0) { // empty cache, wait for the packages broadcast
      registerReceiver(packagesReceiver, new String[]{"com.talrato.moment.PackagesReceived"});
      handled = false;
    } else {
      // An empty pagination value means the cached set has not been shown yet. For example, a set
      // of 12 packages stores "12" and shows all 12, and the next call asks fetchMorePackages for
      // more packages from there.
      if (TextUtils.isEmpty((String) pagination.getValue())) {
        pagination.setValue("" + index);
        onPackagesLoaded(set);
      } else { // load more
        ServiceLocator.getInstance(getContext()).market.fetchMorePackages(categoryId, pagination).enqueue(new ApiCallback2<List<StickerPackage>>() {
          @Override
          public void onSuccess(List<StickerPackage> packages) {
            // Fetched packages are appended to the shared cached set before they are shown, so
            // they stay in "market:data" for later visits.
            set.addAll(packages);
            runOnUiThread(() -> deliverPackages(packages));
          }

          private void deliverPackages(List<StickerPackage> packages) {
            onPackagesLoaded(packages);
          }

          @Override
          public void onFailure(ResponseException e) {
            ToastHelper.showError(getContext());
          }
        });
      }
    }

    return handled;
  }

  @Override
  public void onPackagesLoaded(Collection<? extends StickerPackage> packages) {
    super.onPackagesLoaded(packages);

    StickerPackageAdapter adapter = (StickerPackageAdapter) mListView.getAdapter();
    // After each load the banner is inserted only if MarketPage has banners and the first item is
    // not already a MarketBanner, which keeps it to one banner at the top.
    if (MarketPage.hasBanners() && !(adapter.get2(0) instanceof MarketPage.MarketBanner))
      showBanner();
  }

  @Override
  protected StickerPackageAdapter createPackageAdapter() {
    // Sound badges are switched off only for the FREE category.
    boolean withSound = !MarketType.FREE.equals(MarketType.fromId(getArguments().getString("id")));
    return new ListAssetAdapter(this, new ArrayList<StickerPackage>(), withSound);
  }

  /**
   * The banner is stored as an ordinary first item of the package list, because MarketBanner is
   * cast from the adapter's StickerPackage items.
   */
  void showBanner() {
    ((StickerPackageAdapter) mListView.getAdapter()).add(0, MarketPage.getBanner(getArguments().getInt("index")));
  }

  static class ListAssetAdapter extends MarketStickerPackageAdapter {
    public static final int TYPE_BANNER = 1;

    private final AdaptedRecyclerView.OnItemClickListener itemClickListener = (v, p) -> onBannerClicked(v, p);

    public ListAssetAdapter(Fragment fragment, List<StickerPackage> packages, boolean withSound) {
      super(fragment, packages, withSound);
    }

    private void onBannerClicked(View v, int position) {
      MarketPage.MarketBanner banner = (MarketPage.MarketBanner) get2(position);
      StickerPackage sp = ServiceLocator.getInstance(getContext2()).market.getPackage(banner.packageId);
      MarketPage.openPackage((LayerFragment) getFragment(), sp);
    }

    @Override
    public int getItemViewType(int position) {
      // A package counts as a banner when its type field equals "BANNER".
      return "BANNER".equals(get2(position).type) ? TYPE_BANNER : 0;
    }

    @Override
    public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      AdaptedRecyclerView.ItemViewHolder holder;

      if (TYPE_BANNER == type) {
        View v = inflate2(parent, R.layout.market_banner);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth() / 3));
        holder = new MarketListBannerViewHolder(v);
        // Only banner holders get this click listener; every other holder comes from the parent
        // adapter along with its own handling.
        holder.setOnItemClickListener(itemClickListener);
      } else
        holder = super.onCreateViewHolder(parent, type);

      return holder;
    }

    @Override
    public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder, int position) {
      if (holder instanceof MarketListBannerViewHolder) {
        MarketPage.MarketBanner b = (MarketPage.MarketBanner) get2(position);
        // The banner image is loaded from its URL, and the disk cache file is derived from that
        // same URL.
        ImageLoader.with(getContext2()).
          load(b.getBannerUrl()).
          diskCache(FileUtils.getCacheFile(b.getBannerUrl()).getPath()).
          build().
          into((ImageView) holder.itemView);
      } else
        super.onBindViewHolder(holder, position);
    }

    static class MarketListBannerViewHolder extends AdaptedRecyclerView.ItemViewHolder {
      public MarketListBannerViewHolder(View v) {
        super(v);
      }
    }
  }
}
