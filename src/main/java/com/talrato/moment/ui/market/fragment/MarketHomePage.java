/*
 * Shows the market home tab as a vertical list. Each row pairs a category label with a horizontal
 * strip of sticker packages, and a banner row may sit at position 0. loadPackages reads the shared
 * "market:data" map from Preferences. If the map holds data, the rows are built straight from it.
 * Otherwise it fetches every package, merges the result into the map, broadcasts PackagesReceived
 * and shows the rows on the UI thread. Banners come from MarketPage; when none exist yet, a
 * one-shot receiver inserts the banner once BannerReceived arrives. AssetAdapter gives each row
 * its own ItemAdapter, and a row's "more" link selects that label's tab in the parent MarketPage.
 */
package com.talrato.moment.ui.market.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.MarketType;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.ui.market.BankPage;
import com.talrato.moment.ui.market.MarketPage;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class MarketHomePage extends LayerFragment {
  private static final String TAG = MarketHomePage.class.getSimpleName();

  @BindView(R.id.listview) RecyclerView mListView;

  /**
   * The receiver unregisters itself before inserting, so it reacts to one broadcast only.
   * insertBanner also skips the insert if a banner row is already present.
   */
  private final BroadcastReceiver bannerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      unregisterReceiver(this);
      insertBanner();
    }
  };

  @Override
  protected void setContentView2(ViewGroup parent, Bundle savedInstanceState) {
    inflateView(R.layout.market_home_page, parent, false);

    mListView.setLayoutManager(new LinearLayoutManager(getContext()));
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getContext()));
    // The adapter starts empty; rows arrive later through showPackages and insertBanner.
    mListView.setAdapter(new AssetAdapter(this, new ArrayList<Pair<String, Collection<StickerPackage>>>()));
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);

    loadPackages();

    // wait for the banners if they haven't arrived yet
    if (!MarketPage.hasBanners())
      registerReceiver(bannerReceiver, new String[]{"com.talrato.moment.BannerReceived"});
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();

    getToolbar()
      .setTitleRes(R.string.designer_market)
      .setIconState(MaterialMenuDrawable.IconState.X)
      .setOnIconClickListener(v -> onNavigationIconClick(v));
  }

  private void onNavigationIconClick(View v) {
    onBackPressed();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.to_bank, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;

    if (item.getItemId() == R.id.menu_to_bank)
      pushFragment(new BankPage());
    else
      handled = super.onOptionsItemSelected(item);

    return handled;
  }

  @Override
  public boolean onBackPressed() {
    // MarketPage.handleBackPressed is asked first; the base fragment handles back only when that
    // call returns false.
    return MarketPage.handleBackPressed(this) ? true : super.onBackPressed();
  }

  @Override
  public void onLayoutRotated(boolean landscape) {
    super.onLayoutRotated(landscape);

    AssetAdapter adapter = (AssetAdapter) mListView.getAdapter();
    // Only the banner row is refreshed after rotation. The item count is checked first, so
    // getItemViewType(0) is never called on an empty list.
    if (adapter.getItemCount() > 0 && adapter.getItemViewType(0) == AssetAdapter.TYPE_BANNER) {
      adapter.notifyItemChanged(0);
    }
  }

  /**
   * Puts the banner row at position 0 unless the first row is already labelled "BANNER", so calls
   * from both the receiver and showPackages leave at most one banner. The fragment's "index"
   * argument chooses which banner MarketPage returns. The banner is wrapped in a one-element
   * collection so that it fits the adapter's label-to-packages row type.
   */
  void insertBanner() {
    AssetAdapter adapter = (AssetAdapter) mListView.getAdapter();
    Pair<String, Collection<StickerPackage>> pair = adapter.isEmpty2() ? null : adapter.get2(0);
    if (pair == null || !"BANNER".equals(pair.first)) {
      Collection<StickerPackage> banners = new ArrayList<>();
      banners.add(MarketPage.getBanner(getArguments().getInt("index")));
      adapter.add(0, new Pair<>("BANNER", banners));
    }
  }

  /**
   * Selects the parent MarketPage's tab whose label id equals the given id and sets
   * returnToHomeTab; if no id matches, nothing changes. The casts need the parent fragment to be a
   * MarketPage with a MarketPage.PagerAdapter.
   */
  void selectTab(String id) {
    MarketPage marketPage = (MarketPage) getParentFragment();
    MarketPage.PagerAdapter adapter = (MarketPage.PagerAdapter) marketPage.mViewPager.getAdapter();

    String [] ids = adapter.getLabelIds();
    for (int i = 0; i < ids.length; i++) {
      if (ids[i].equals(id)) {
        marketPage.mTabLayout.getTabAt(i).select();
        marketPage.returnToHomeTab = true;
        break;
      }
    }
  }

  /**
   * The banner is inserted before the rows are added, so it ends up above them at position 0.
   */
  void showPackages(Collection<Pair<String, Collection<StickerPackage>>> packages) {
    if (MarketPage.hasBanners())
      insertBanner();

    ((AssetAdapter) mListView.getAdapter()).addAll2(packages);
  }

  void loadPackages() {
    Map<String, LinkedHashSet<StickerPackage>> data = (Map<String, LinkedHashSet<StickerPackage>>) Preferences.getInstance().get("market:data");

    // On a cache hit there is one row per label, in the order the map yields its keys.
    if (!data.isEmpty()) {
      List<Pair<String, Collection<StickerPackage>>> packages = new ArrayList<>();
      for (String label : data.keySet())
        packages.add(new Pair<>(label, data.get(label)));

      showPackages(packages);
    } else {
      // On a cache miss the loading dialog stays up until either callback dismisses it.
      LoadingDialog.show(getContext());
      ServiceLocator.getInstance(getContext()).market.fetchAllPackages().enqueue(new ApiCallback2<com.google.common.collect.Multimap<String, StickerPackage>>() {
        @Override
        public void onSuccess(com.google.common.collect.Multimap<String, StickerPackage> pkgs) {
          // cache packages by type
          Pipeline.from(pkgs.keySet()).forEach(label -> {
            if (!data.containsKey(label))
              data.put(label, new LinkedHashSet<>());
            data.get(label).addAll(pkgs.get(label));
          });

          // The broadcast is sent after the map is filled, so receivers waiting on
          // PackagesReceived read populated sets.
          broadcastIntent(new Intent("com.talrato.moment.PackagesReceived"));

          // Rows follow the tab order from the parent's pager adapter rather than the response's
          // key order, and labels with no packages are dropped. For example, tab ids [RANK, NEW,
          // FREE] with nothing returned under NEW give two rows.
          List<Pair<String, Collection<StickerPackage>>> packages = Pipeline.of(((MarketPage.PagerAdapter) ((MarketPage) getParentFragment()).mViewPager.getAdapter()).getLabelIds())
            .filter(label -> !pkgs.get(label).isEmpty())
            .map(label -> new Pair<>(label, pkgs.get(label)))
            .collect(Collectors.toList());

          // The dialog dismissal and the adapter update are posted with runOnUiThread, just as the
          // failure path posts its dismissal.
          runOnUiThread(() -> deliverPackages(packages));
        }

        private void deliverPackages(List<Pair<String, Collection<StickerPackage>>> packages) {
          LoadingDialog.dismiss();
          showPackages(packages);
        }

        @Override
        public void onFailure(ResponseException e) {
          runOnUiThread(() -> LoadingDialog.dismiss());
          ToastHelper.showError(getContext());
        }
      });
    }
  }

  /**
   * Each item is a (label, packages) pair. The label "BANNER" marks the banner row, whose
   * collection holds a single MarketPage.MarketBanner.
   */
  static class AssetAdapter extends AdaptedRecyclerView.ListAdapter<Pair<String, Collection<StickerPackage>>, AdaptedRecyclerView.ItemViewHolder> {
    public static final int TYPE_BANNER = 1;

    private final View.OnClickListener moreClickListener = v -> onMoreClicked(v);
    private final View.OnClickListener bannerClickListener = v -> onBannerClicked(v);

    public AssetAdapter(Fragment fragment, List<Pair<String, Collection<StickerPackage>>> packages) {
      super(fragment, packages);
    }

    private void onMoreClicked(View v) {
      ((MarketHomePage) getFragment()).selectTab((String) v.getTag());
    }

    private void onBannerClicked(View v) {
      MarketPage.MarketBanner banner = (MarketPage.MarketBanner) v.getTag();
      StickerPackage sp = ServiceLocator.getInstance(getContext2()).market.getPackage(banner.packageId);
      MarketPage.openPackage((LayerFragment) getFragment(), sp);
    }

    @Override
    public int getItemViewType(int position) {
      // The view type depends only on the label, so any row labelled "BANNER" is given the banner
      // layout.
      return "BANNER".equals(get2(position).first) ? TYPE_BANNER : 0;
    }

    @Override
    public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      AdaptedRecyclerView.ItemViewHolder holder;
      if (TYPE_BANNER == type) {
        View v = inflate2(parent, R.layout.market_banner);
        // The banner's height is one third of the screen width, so a 1080 px wide screen gives a
        // banner 360 px tall.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getScreenWidth() / 3));

        holder = new BannerViewHolder(v);
      } else {
        ViewHolder cell = new ViewHolder(inflate2(parent, R.layout.market_home_cell));
        holder = cell;
        // Each category row creates its horizontal ItemAdapter once per holder and refills it on
        // every bind.
        cell.listView.setLayoutManager(new LinearLayoutManager(getContext2(), LinearLayoutManager.HORIZONTAL, false));
        cell.listView.setItemAnimator(new DefaultItemAnimator());
        cell.listView.setAdapter(new ItemAdapter(getFragment(), new ArrayList<StickerPackage>()));
      }

      return holder;
    }

    @Override
    public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder holder0, int position) {
      Pair<String, Collection<StickerPackage>> banner = get2(position);

      if (holder0 instanceof BannerViewHolder) {
        // The banner is the first element of the row's collection. Storing it as the view tag lets
        // onBannerClicked read its packageId.
        MarketPage.MarketBanner b = (MarketPage.MarketBanner) new ArrayList<>(banner.second).get(0);
        holder0.itemView.setTag(b);
        holder0.itemView.setOnClickListener(bannerClickListener);

        ImageLoader.with(getContext2()).
          load(b.getBannerUrl()).
          diskCache(FileUtils.getCacheFile(b.getBannerUrl()).getPath()).
          build().
          into((ImageView) holder0.itemView);
        return;
      }

      ViewHolder holder = (ViewHolder) holder0;
      ((ItemAdapter) holder.listView.getAdapter()).setItems(banner.second); // this row's packages replace the recycled row's

      holder.title.setText(titleFor(banner.first));
      holder.more.setOnClickListener(moreClickListener);
      // The tag holds the row's label, which onMoreClicked passes to selectTab to find the
      // matching tab.
      holder.more.setTag(banner.first);
    }

    /**
     * Converts the label with MarketType.fromId and maps it to a string resource; any type other
     * than RANK, NEW or FREE shows "untitled".
     */
    private String titleFor(String type) {
      switch (MarketType.fromId(type)) {
      case RANK:
        return getString2(R.string.market_assets_popular);
      case NEW:
        return getString2(R.string.market_assets_new);
      case FREE:
        return getString2(R.string.market_assets_free);
      default:
        return "untitled";
      }
    }

    static class BannerViewHolder extends AdaptedRecyclerView.ItemViewHolder {
      public BannerViewHolder(View v) {
        super(v);
      }
    }

    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
      @BindView(R.id.textview_title) TextView title;
      @BindView(R.id.textview_more) TextView more;
      @BindView(R.id.listview) RecyclerView listView;

      public ViewHolder(View v) {
        super(v);
      }
    }
  }

  /**
   * Fills one category's horizontal strip with one cell per package; tapping a cell opens that
   * package through MarketPage.openPackage.
   */
  static class ItemAdapter extends AdaptedRecyclerView.ListAdapter<StickerPackage, ItemAdapter.ViewHolder> {
    private final AdaptedRecyclerView.OnItemClickListener itemClickListener = (v, p) -> onItemClicked(v, p);

    public ItemAdapter(Fragment fragment, List<StickerPackage> packages) {
      super(fragment, packages);
    }

    private void onItemClicked(View v, int position) {
      MarketPage.openPackage((LayerFragment) getFragment(), get2(position));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
      ViewHolder holder = new ViewHolder(inflate2(parent, R.layout.market_sticker_item));
      holder.setOnItemClickListener(itemClickListener);
      return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      StickerPackage sp = get2(position);
      ServiceLocator.getInstance(getContext2()).market.loadIcon(sp, holder.icon);
      // The sound badge is shown only for packages whose withSound is set; otherwise it is GONE
      // and takes no space.
      holder.sound.setVisibility(sp.withSound ? View.VISIBLE : View.GONE);
      holder.title.setText(sp.info.title);
    }

    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
      @BindView(R.id.imageview_icon) ImageView icon;
      @BindView(R.id.imageview_sound) ImageView sound;
      @BindView(R.id.textview_name) TextView title;

      public ViewHolder(View v) {
        super(v);
      }
    }
  }
}
