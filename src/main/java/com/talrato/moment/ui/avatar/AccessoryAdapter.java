/*
 * Grid adapter for avatar accessories that picks a holder class by price and binds the icon, the
 * new and wearing markers, download progress and the owned or price text. Item clicks go to a
 * single OnAccessoryClickListener through one shared itemClickListener, which maps the clicked
 * position back to its Accessory. historyMode is fixed at construction and hides the owned and
 * price labels on every item. Both holder classes bind through PaidViewHolder.bind; FreeViewHolder
 * then overwrites the price text with the free string.
 */
package com.talrato.moment.ui.avatar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.ProgressWheel;

import java.util.List;

public class AccessoryAdapter extends AppRecyclerView.BaseListAdapter {
	private static final String TAG = "AccessoryAdapter";
	public interface OnAccessoryClickListener {
		void onClickAccessory(Accessory accessory);
	}

    /**
     * One instance is shared by every holder; it reads the listener field at click time, so a
     * listener set after the holders exist still receives clicks.
     */
    private final AppRecyclerView.OnItemClickListener itemClickListener = (view, position) -> onItemClicked(view, position);
    private boolean historyMode;
	private OnAccessoryClickListener listener;

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((BaseViewHolder) holder, position);
	}

	public AccessoryAdapter(Context context, List<Accessory> accessories, boolean historyMode) {
        super(context, accessories);
        this.historyMode = historyMode;
	}

    public AccessoryAdapter(Fragment fragment, List<Accessory> accessories, boolean historyMode) {
        super(fragment, accessories);
        this.historyMode = historyMode;
    }

    private void onItemClicked(View view, int position) {
	    // Clicks are dropped while no listener is set.
	    if (listener != null) listener.onClickAccessory((Accessory) getItem(position));
    }

	// Paid items use view type 0, free items view type 1.
	@Override
	public int getItemViewType(int position) {
        // A price of 0 or below counts as free, e.g. price 0 gives 1 and price 120 gives 0.
        return ((Accessory) getItem(position)).price > 0 ? 0 : 1;
	}

	public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
		BaseViewHolder holder;
		// Any type other than 1 gets a PaidViewHolder; both classes inflate the same
		// accessory_item layout, so only their bind logic differs.
		if (viewType != 1) {
			holder = new PaidViewHolder(createItemView(parent, R.layout.accessory_item));
		} else {
			holder = new FreeViewHolder(createItemView(parent, R.layout.accessory_item));
		}
        holder.setOnItemClickListener(itemClickListener);
		return holder;
	}

	public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(this, (Accessory) getItem(position));
	}

	void setOnAccessoryClickListener(OnAccessoryClickListener listener) {
		this.listener = listener;
	}

	static class BaseViewHolder extends AppRecyclerView.BaseViewHolder {
		@BindView(R.id.iv_icon)
		ImageView icon;
        @BindView(R.id.iv_new)
        ImageView newIcon;
		@BindView(R.id.iv_selected)
		ImageView selected;
		@BindView(R.id.progress_wheel)
		ProgressWheel progressWheel;
		@BindView(R.id.tv_owned)
		TextView owned;
		@BindView(R.id.tv_price)
		TextView price;

		BaseViewHolder(View view) {
			super(view);
		}

        /**
         * The base bind only loads the icon; subclasses call it first, then set their own views.
         */
        public void bind(AccessoryAdapter adapter, Accessory item) {
            item.showIcon(icon);
        }
    }

	/**
	 * Extends PaidViewHolder so free items still show the new, wearing and progress indicators;
	 * its bind runs the paid bind first and then replaces the price text.
	 */
	static class FreeViewHolder extends PaidViewHolder {
		FreeViewHolder(View view) {
			super(view);
		}

        @Override
        public void bind(AccessoryAdapter adapter, Accessory item) {
            super.bind(adapter, item);
            // Drops the price view's compound drawables, then shows the free string in place of
            // the formatted price.
            price.setCompoundDrawables(null, null, null, null);
            price.setText(adapter.getContext().getString(R.string.free));
        }
    }

	static class PaidViewHolder extends BaseViewHolder {
		PaidViewHolder(View view) {
			super(view);
		}

        @Override
        public void bind(AccessoryAdapter adapter, Accessory item) {
            super.bind(adapter, item);

            Context context = adapter.getContext();
            boolean wearing = item.isWearing(context), isOwned = item.isOwned(context);
            // The returned int is treated as a percentage only when
            // DownloadManager.isRetryableStatus accepts it; otherwise the wheel is hidden.
            int downloadProgress = AccessoryManager.getInstance(context).downloadBinary(item.id);
            newIcon.setVisibility(item.isNew ? View.VISIBLE : View.GONE);
            selected.setVisibility(wearing ? View.VISIBLE : View.GONE);

            // For example, a value of 50 becomes 50 * 3.6 = 180 on the wheel.
            if (DownloadManager.isRetryableStatus(downloadProgress)) {
                progressWheel.setVisibility(View.VISIBLE);
                // percentage scaled to the wheel's 360 degrees
                progressWheel.setProgress((int) (downloadProgress * 3.6f));
            } else {
                // INVISIBLE rather than GONE keeps the wheel's space in the cell.
                progressWheel.setVisibility(View.INVISIBLE);
            }

            // In history mode both labels are hidden, whatever the ownership.
            if (adapter.historyMode) {
                owned.setVisibility(View.INVISIBLE);
                price.setVisibility(View.INVISIBLE);
            } else {
                // Outside history mode exactly one of owned and price is visible. The price text
                // is set even when owned hides it.
                owned.setVisibility(isOwned ? View.VISIBLE : View.INVISIBLE);
                price.setVisibility(isOwned ? View.INVISIBLE : View.VISIBLE);
                price.setText(TextDecorator.formatLong(item.price));
            }
        }
	}

}
