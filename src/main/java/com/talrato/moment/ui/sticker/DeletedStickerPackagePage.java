/*
 * Shows the deleted sticker packages of one category, where the category and the package list both
 * come from the arguments. The list is passed to onPackagesLoaded once the view exists, and
 * loadPackages returns false. The adapter is a DeletedStickerAdapter that routes row and cancel
 * taps back here. While the page is started, a receiver updates the progress of the matching row
 * on sticker download broadcasts, and it removes the package carried by a StickerPkgDownloaded
 * broadcast from the list.
 */
package com.talrato.moment.ui.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.widget.AdaptedRecyclerView;

import java.util.ArrayList;

public class DeletedStickerPackagePage extends StickerPackageListPage {
	public static final String TAG = DeletedStickerPackagePage.class.getSimpleName();

	private StickerPackage.Category category;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		category = (StickerPackage.Category) getArguments().getSerializable("category");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The package list is taken from the arguments only after super.onViewCreated, once the
		// list view exists.
		onPackagesLoaded(getArguments().getParcelableArrayList("pkgs"));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		registerReceiver(receiver, "com.talrato.moment.FileDownload", "com.talrato.moment.StickerPkgDownloaded");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// Any category other than ANIMATION, including null, gets the accessories title.
		getToolbar().setTitle(StickerPackage.Category.ANIMATION.equals(category) ? R.string.my_animations : R.string.my_accessories).setOnNavigationClickListener(view -> onNavigationClick(view));
	}
	
	private void onNavigationClick(View v) {
		onBackPressed();
	}
	
	@Override
	protected int getPageLayoutId() {
		return R.layout.manage_deleted_sticker_page;
	}

	@Override
	protected void onPackageSelected(StickerPackage pkg) {
		// Opens the package in a StickerPage that uses DeletedStickerPage as its page class.
		pushFragment(StickerPage.createInstance(pkg, category, true, DeletedStickerPage.class, null));
	}

	@Override
	protected AdaptedRecyclerView.ListAdapter createAdapter() {
		return new DeletedStickerAdapter(this, new ArrayList<>());
	}
	
	@Override
	protected boolean loadPackages() {
		return false;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch(intent.getAction()) {
			case "com.talrato.moment.FileDownload": {
				final ExtraFileType fileType = (ExtraFileType) intent.getSerializableExtra("file_type");
				// Progress for other file types is ignored.
				if (fileType != ExtraFileType.STICKER) break;
				
				// Returns without touching the list once the fragment is no longer attached.
				if (!DeletedStickerPackagePage.this.isAdded()) return;
				
				final String pkgId = intent.getStringExtra("data");
				final int progress = intent.getIntExtra("progress", 0);
				final DeletedStickerAdapter adapter = (DeletedStickerAdapter) mListView.getListAdapter();
				// A linear scan over the adapter items that stops at the first package whose id
				// matches.
				for(int i = 0, cnt = adapter.getItemCount(); i < cnt; i++) {
					StickerPackage pkg = adapter.get2(i);
					if (pkgId.equals(pkg.id)) {
						DeletedStickerAdapter.ViewHolder vh = (DeletedStickerAdapter.ViewHolder) mListView.findHolderAt(i);
						// When no holder comes back for the row, the update is skipped, and the
						// row reads the progress from stickerManager on its next bind.
						if (vh != null) adapter.updateStatusView(vh, pkg, progress);
						break;
					}
				} // end for
			} break;
			case "com.talrato.moment.StickerPkgDownloaded": {
				final StickerPackage pkg = (StickerPackage) intent.getParcelableExtra("data");
				((DeletedStickerAdapter)mListView.getListAdapter()).remove(pkg);
			} break;
			}
		} // onReceive
	}; // BroadcastReceiver
}
