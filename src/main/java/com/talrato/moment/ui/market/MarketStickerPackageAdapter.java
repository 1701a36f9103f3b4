/*
 * Fills each market sticker package row: the base adapter binds first, then the icon is loaded
 * through the market service, and the title, creator, price, sound mark and new badge are set.
 */
package com.talrato.moment.ui.market;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.talrato.moment.R;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.sticker.StickerPackageAdapter;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

/**
 * The market's package rows: icon, title, creator and price, with the sound mark for packages
 * with sound where the list shows it (withSound).
 */
public class MarketStickerPackageAdapter extends StickerPackageAdapter {
  /**
   * When false, the sound mark is hidden on every row whatever the package says.
   */
  private final boolean withSound;

  public MarketStickerPackageAdapter(Fragment fragment, List<StickerPackage> items, boolean withSound) {
    super(fragment, items);
    this.withSound = withSound;
  }

  @Override
  public void onBindViewHolder(AdaptedRecyclerView.ItemViewHolder itemHolder, int position) {
    super.onBindViewHolder(itemHolder, position);
    ViewHolder holder = (ViewHolder) itemHolder;
    StickerPackage sp = get2(position);
    ServiceLocator.getInstance(getContext2()).market.loadIcon(sp, holder.icon);
    holder.title.setText(sp.info.title);
    holder.creator.setText(sp.creator.name);
    // A price of zero or less shows the free-download string; for example, price 120 shows "120"
    // and price 0 shows the resource text.
    holder.price.setText(sp.info.price > 0 ? String.valueOf(sp.info.price) : getString2(R.string.free_download));
    holder.sound.setVisibility(withSound && sp.withSound ? View.VISIBLE : View.GONE);
    holder.badge.setVisibility(sp.isNew ? View.VISIBLE : View.GONE);
  }
}
