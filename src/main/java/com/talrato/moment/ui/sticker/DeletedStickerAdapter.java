/*
 * Lists deleted sticker packages in a recycler view for DeletedStickerPackagePage. Each cell shows
 * the package icon and title, plus a waiting label or a progress bar while the package state is
 * DOWNLOADING. Row taps and cancel taps go to the hosting page, which has to be a
 * DeletedStickerPackagePage because both handlers cast getFragment() to that type. The page's
 * receiver also calls updateStatusView directly when download progress arrives.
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
import com.talrato.moment.model.ManagedItem;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.List;

public class DeletedStickerAdapter extends AdaptedRecyclerView.ListAdapter<StickerPackage, DeletedStickerAdapter.ViewHolder> {
	private static final String TAG = DeletedStickerAdapter.class.getSimpleName();
	
	/**
	 * Both listeners are created once per adapter and shared by every holder, so the handlers find
	 * the package from the position or the view tag.
	 */
	private final AdaptedRecyclerView.OnItemClickListener itemListener = (v, p) -> openPackageAt(v, p);
	private final View.OnClickListener cancelListener = view -> onCancelClick(view);
	
	private void openPackageAt(View view, int position) {
		DeletedStickerPackagePage page = (DeletedStickerPackagePage) getFragment();
		page.onPackageSelected(get2(position));
	}
	
	private void onCancelClick(View view) {
		DeletedStickerPackagePage page = (DeletedStickerPackagePage) getFragment();
		// The package reaches this handler through the button tag set in onBindViewHolder.
		page.removePackage((StickerPackage) view.getTag());
	}
	
	public DeletedStickerAdapter(Fragment page, List<StickerPackage> list) {
		super(page, list);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final ViewHolder vh = new ViewHolder(inflate2(parent, R.layout.manage_deleted_sticker_cell));
		vh.setOnItemClickListener(itemListener);
		vh.cancel.setOnClickListener(cancelListener);
		return vh;
	}

	@Override
	public void onBindViewHolder(ViewHolder vh, int position) {
		final StickerPackage pkg = get2(position);
		ServiceLocator.get(getContext2()).stickerManager.loadIcon(pkg, vh.icon);
		vh.title.setText(pkg.info.title);
		// The tag is reset on every bind because a recycled holder shows a different package.
		vh.cancel.setTag(pkg); 
		
		int progress = ServiceLocator.get(getContext2()).stickerManager.getProgress(pkg);
		// Negative progress is clamped to 0, which the status view treats as waiting. For example,
		// -1 becomes 0.
		updateStatusView(vh, pkg, progress > 0 ? progress : 0);
	}
	
	protected void updateStatusView(ViewHolder vh, StickerPackage pkg, int progress) {
		Logger2.debug(TAG, "invalidateStatusView { id: " + pkg.id + ", state: " + pkg.state + ", progress: " + progress + " }");
		if (pkg.state == ManagedItem.State.DOWNLOADING) {
			// Progress 0 shows the waiting text and hides the bar. Progress 40 hides the text and
			// shows the bar at 40.
			boolean waiting = progress == 0;
			vh.status.setVisibility(waiting ? View.VISIBLE : View.GONE);
			vh.status.setText(R.string.waiting);
			vh.progressView.setVisibility(waiting ? View.GONE : View.VISIBLE);
			vh.progressbar.setProgress(progress);
		} else {
			// In any state other than DOWNLOADING, both the status text and the progress view are
			// hidden.
			vh.status.setVisibility(View.GONE);
			vh.progressView.setVisibility(View.GONE);
		}
	}
	
	public static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
		@BindView(R.id.imageview_icon) ImageView icon;
		@BindView(R.id.textview_title) TextView title;
		@BindView(R.id.textview_status) public TextView status;
		@BindView(R.id.progress) public View progressView;
		@BindView(R.id.pkg_progressbar) public ProgressBar progressbar;
		@BindView(R.id.pkg_button_cancel) public Button cancel;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
