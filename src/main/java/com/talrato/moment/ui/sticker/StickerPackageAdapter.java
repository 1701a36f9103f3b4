/*
 * Lists sticker packages for a StickerPackageListPage. A row click reports the package at that
 * position, and the cancel button asks the page to remove the package stored in its tag.
 * onCreateViewHolder attaches one shared listener pair to each holder. onBindViewHolder only
 * refreshes the cancel tag, and invalidateStatusView only logs the package state and progress.
 */
package com.talrato.moment.ui.sticker;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

public class StickerPackageAdapter extends AdaptedRecyclerView.ListAdapter<StickerPackage, AdaptedRecyclerView.ItemViewHolder> {
	private final static String TAG = StickerPackageAdapter.class.getSimpleName();

	/**
	 * Uses the clicked position rather than a tag, so it needs nothing from onBindViewHolder.
	 */
	private final AdaptedRecyclerView.OnItemClickListener itemClickListener = (view, position) -> onItemClick(view, position);
	private final View.OnClickListener cancelClickListener = view -> onCancelClick(view);

	public StickerPackageAdapter(Fragment fragment, List<StickerPackage> items) {
		super(fragment, items);
		
	}

	private void onItemClick(View view, int position) {
		((StickerPackageListPage)getFragment()).onPackageSelected(get2(position));
	}
	
	/**
	 * The adapter's fragment must be a StickerPackageListPage. The tag is set in onBindViewHolder,
	 * so after recycling it names the row's current package.
	 */
	private void onCancelClick(View view) {
		((StickerPackageListPage)getFragment()).removePackage((StickerPackage)view.getTag());
	}

	@Override
	public AdaptedRecyclerView.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ViewHolder holder = new ViewHolder(inflate2(parent, R.layout.sticker_package_cell));
		holder.setOnItemClickListener(itemClickListener);
		holder.cancel.setOnClickListener(cancelClickListener);
		
		return holder;
	}	
	
	@Override
	public void onBindViewHolder(final AdaptedRecyclerView.ItemViewHolder itemHolder, int position) {
		// The cast holds because onCreateViewHolder only ever creates ViewHolder instances.
		StickerPackage sp = get2(position);
		((ViewHolder)itemHolder).cancel.setTag(sp);
	}
	
	public void invalidateStatusView(ViewHolder holder, StickerPackage sp, int current) {
		// Writes the package state and the progress value to the debug log; no view is changed.
		Logger2.debug(TAG, "invalidateStatusView { state: " + sp.state + ", progress: " + current + " }");
	}
	
    /**
     * Fields are public and are filled by StickerPackageAdapter$ViewHolder$$ViewBinder.
     */
    public static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    	@BindView(R.id.textview_title) public TextView title;
    	@BindView(R.id.textview_price) public TextView price;
    	@BindView(R.id.textview_status) public TextView status;
    	@BindView(R.id.textview_creator_name) public TextView creator;
    	@BindView(R.id.imageview_icon) public ImageView icon;
    	@BindView(R.id.imageview_badge) public ImageView badge;
    	@BindView(R.id.imageview_sound) public ImageView sound;
    	@BindView(R.id.pkg_button_cancel) public Button cancel;
    	@BindView(R.id.pkg_cell_progress) public View progressView;
    	@BindView(R.id.pkg_progressbar) public ProgressBar progressbar;
    	@BindView(R.id.pkg_price) public View priceView;
    	
		public ViewHolder(View view) {
			super(view);
		}
    }
}
