/*
 * Lists sticker categories for the market and opens a category's item list when a row is tapped.
 * Categories come from the Preferences entry "market:category" when present. Otherwise they are
 * fetched through ApiClient, shown and stored under that key, so later visits skip the request.
 * Back presses go through MarketPage first, and an options menu item pushes BankPage.
 */
package com.talrato.moment.ui.market.fragment;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.talrato.moment.model.StickerCategory;
import com.talrato.moment.rest.api.ApiClient;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.ui.market.BankPage;
import com.talrato.moment.ui.market.MarketPage;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class MarketCategoryPage extends LayerFragment {

  private final static String TAG22 = MarketCategoryPage.class.getSimpleName();

  @Override
  protected void setContentView2(ViewGroup layout, Bundle savedInstanceState) {
    // mListView belongs to this layout, so the lines below depend on inflating first.
    inflateView(R.layout.market_category_page, layout, false);
    mListView.setLayoutManager(new LinearLayoutManager(getContext()));
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getContext()));
    // The adapter starts empty; onViewCreated fills it, reaching it again through getAdapter.
    mListView.setAdapter(new ItemAdapter(this, new ArrayList<>()));
  }

  @Override
  public void onViewCreated(View contentView, Bundle savedInstanceState) {
    super.onViewCreated(contentView, savedInstanceState);

    // The cached value is cast to a category list without a check; cacheAndShow is where this code
    // stores one.
    List<StickerCategory> items = (List<StickerCategory>) Preferences.getInstance().get("market:category");
    if (items != null) {
      ((ItemAdapter) mListView.getAdapter()).addAll(items);
    } else {
      ApiClient.getInstance().getCategories(new ApiCallback2<List<StickerCategory>>() {
        @Override
        public void onResult(List<StickerCategory> list) {
          // Filling the adapter and writing the cache happen together, inside the task passed to
          // runWhenAdded.
          runWhenAdded(() -> cacheAndShow(list));
        }

        private void cacheAndShow(List<StickerCategory> list) {
          ((ItemAdapter) mListView.getAdapter()).addAll(list);
          // Stored after display, so the next visit to the page reads this list and makes no
          // request.
          Preferences.getInstance().put("market:category", list);
        }
      });
    }
  }

  @Override
  public boolean onBackPressed() {
    // If MarketPage.backToMarket reports it handled the press, that is final; otherwise the
    // default back handling runs.
    return MarketPage.backToMarket(this) ? true : super.onBackPressed();
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // The navigation icon routes into onBackPressed, so tapping it behaves like the back key.
    getToolbar().setTitle(R.string.designer_market).setIconState(MaterialMenuDrawable.IconState.X).setOnNavigationClickListener(this::onNavigationIconClick);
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
    // Starts true so the bank item counts as handled; any other item takes the superclass's
    // answer.
    boolean value = true;
    if (item.getItemId() == R.id.menu_to_bank) {
      pushFragment(new BankPage());
    } else {
      value = super.onOptionsItemSelected(item);
    }
    return value;
  }

  @BindView(R.id.listview) RecyclerView mListView;

  static class ItemAdapter extends AdaptedRecyclerView.ListAdapter<StickerCategory, ItemAdapter.ViewHolder> {
    public ItemAdapter(Fragment fragment, List<StickerCategory> data) {
      super(fragment, data);
    }

    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {

      @BindView(R.id.imageview_icon) ImageView icon;
      @BindView(R.id.textview_title) TextView title;

      public ViewHolder(View itemView) {
        super(itemView);
      }

    }

    /**
     * One listener is shared by every holder and set once at creation; it receives the clicked
     * position, so recycled holders need no rebinding of it.
     */
    private final AdaptedRecyclerView.OnItemClickListener itemClickListener = this::onItemClick;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflate(parent, R.layout.market_category_item);
      ViewHolder holder = new ViewHolder(view);
      holder.setOnItemClickListener(itemClickListener);
      return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      StickerCategory model = get(position);
      // The icon loads from iconUrl, is cached in a file named from the category's cache name, and
      // shows the loading drawable until ready.
      ImageLoader.with(getContext2()).load(model.iconUrl).cacheFile(FileUtils.getCacheFile(model.getCacheName()).getPath()).placeholder(R.drawable.loading).into(holder.icon);
      holder.title.setText(model.title);
    }

    private void onItemClick(View itemView, int position) {
      // The clicked position picks the category whose id and title open its item list.
      StickerCategory category = get(position);
      MarketPage.openMarketList(((LayerFragment) getFragment()), category.id, category.title);
    }
  }
}
