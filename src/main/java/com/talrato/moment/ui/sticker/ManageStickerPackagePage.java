/*
 * Shows one category's downloaded sticker packages so they can be deleted or reordered, and opens
 * a page listing the deleted ones. onStart rebuilds two lists from the repository: the downloaded
 * packages, and all packages minus those downloaded. The adapter receives the downloaded list
 * itself, so changes to that list show up on refresh. A delete request goes to the repository and
 * is finished when a deleted broadcast arrives; that handler moves the package between the lists
 * and hides the loading dialog. The downloaded ids are saved on back press or on pause, and the
 * leaving flag stops a second save after a back press.
 */
package com.talrato.moment.ui.sticker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.service.core.StickerPackageRepository;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Set;

/**
 * Review the downloaded sticker packages and delete/reorder them. Additionally, access deleted packages.
 */
public class ManageStickerPackagePage extends StickerPackageListPage {
	public static final String TAG = ManageStickerPackagePage.class.getSimpleName();
	
	private StickerPackage.Category category;	
	/**
	 * Shared with ManageStickerAdapter through createAdapter, so drag swaps in the adapter and
	 * broadcast updates here act on the same list.
	 */
	private final ArrayList<StickerPackage> downloadedPackages = new ArrayList<>();
	/**
	 * Packages of the category that are not downloaded; this list is handed to
	 * DeletedStickerPackagePage.
	 */
	private final ArrayList<StickerPackage> deletedPackages = new ArrayList<>();
	/**
	 * Set in onBackPressed and cleared in onResume, so the order already saved on back press is
	 * not saved again by the onPause that follows.
	 */
	private boolean leaving;
	
	@BindView(R.id.textview_help) TextView mHelpTextView;
	@BindView(R.id.button_deleted) Button mDeletedButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		category = (StickerPackage.Category)getArguments().getSerializable("category");
	}
	
	@Override
	protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
		super.setContentView2(container, savedInstanceState);
		
		// getPageLayoutId supplies this page's layout id.
		inflateView(getPageLayoutId(), container, false);
		// Comparing from the constant side means a null category does not throw; any category
		// other than ANIMATION, null included, gets the accessory help text.
		mHelpTextView.setText(StickerPackage.Category.ANIMATION.equals(category) ? R.string.animation_options_help : R.string.accessory_options_help);
		
		// The list's adapter must implement DraggableAdapter, as the ManageStickerAdapter from
		// createAdapter does.
		DraggableAdapter adapter = (DraggableAdapter)mListView.getAdapter();
		StickerTouchCallback callback = new StickerTouchCallback(adapter);
		ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
		// The adapter needs the helper so its drag handle can start drags; attaching the helper to
		// the list lets it report moves back through the callback.
		adapter.setTouchHelper(touchHelper);
		touchHelper.attachToRecyclerView(mListView);
		
		mDeletedButton.setOnClickListener(view -> openDeletedPage(view));		
	}
	
	private void openDeletedPage(View view) {
		Bundle args = new Bundle();
		args.putSerializable("category", category);
		// The deleted list is passed as it stands when the button is tapped.
		args.putParcelableArrayList("pkgs", deletedPackages);
		
		pushFragment(new DeletedStickerPackagePage(), args);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The receiver listens only between onStart and onStop. Changes made while the page is
		// stopped are picked up by the rebuild below.
		registerReceiver(stickerReceiver, "com.talrato.moment.StickerPkgDeleted", "com.talrato.moment.StickerPkgDownloaded");
		
		StickerPackageRepository repo = ServiceLocator.get(getContext()).stickerRepository;
		downloadedPackages.clear();
		downloadedPackages.addAll(repo.getDownloadedPackages(category));
		deletedPackages.clear();
		deletedPackages.addAll(repo.getAllPackages(category));
		// removeAll matches by StickerPackage equality. For example, all {A, B, C} and downloaded
		// {C, A} leave deleted as {B}.
		deletedPackages.removeAll(downloadedPackages);
		
		refreshList();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		unregisterReceiver(stickerReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		leaving = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Skipped when onBackPressed has already saved the order.
		if(!leaving) saveDownloadedOrder();
	}
	
	@Override
	public boolean onBackPressed() {
		leaving = true;
		// The save runs before super.onBackPressed, which may leave the page.
		saveDownloadedOrder();
		return super.onBackPressed();
	}		
	
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();
		// The title follows the category, and the right action behaves like back, so it also saves
		// the order.
		getToolbar().setTitle(StickerPackage.Category.ANIMATION.equals(category) ? R.string.my_animations : R.string.my_accessories).setRightAction(view -> onRightActionClick(view));
	}
	
	private void onRightActionClick(View view) {
		onBackPressed();
	}
	
	@Override
	protected int getPageLayoutId() {
		return R.layout.manage_sticker_page;
	}
	
	@Override
	protected void onPackageSelected(StickerPackage sp) {
	}

	@Override
	protected AdaptedRecyclerView.ListAdapter createAdapter() {
		return new ManageStickerAdapter(ManageStickerPackagePage.this, downloadedPackages);
	}
	
	@Override
	protected boolean loadPackages() {
		// Returns false; the list is filled in onStart from the repository instead.
		return false;
	}
	
	private void saveDownloadedOrder() {
		// Maps each downloaded package to its id and collects the ids into a set. The repository
		// stores that set for the category.
		Set<String> pids = Pipeline.of(downloadedPackages).map(sp -> packageId(sp)).collect(Collectors.toSet());
		ServiceLocator.get(getContext()).stickerRepository.saveDownloadedIds(category, pids);
	}
	
	private static String packageId(StickerPackage sp) {
		return sp.id;
	}
		
	void refreshList() {
		// The deleted-packages button shows only while at least one deleted package exists.
		mDeletedButton.setVisibility(deletedPackages.isEmpty() ? View.GONE : View.VISIBLE);		
		mListView.getAdapter().notifyDataSetChanged();		
	}
		
	void deletePackage(StickerPackage sp) {
		StickerPackageRepository repo = ServiceLocator.get(getContext()).stickerRepository;
		// A package in use needs confirmation and is then deleted with the flag set to true.
		// Otherwise it is deleted at once with false. In both cases the loading dialog stays up
		// until the deleted broadcast hides it.
		if(repo.isInUse(sp)) { // show warning and delete on click action
			AlertBuilder.create(getContext())
			.setMessage(R.string.confirm_delete_material)
			.setPositiveButton(R.string.confirm, (dialog, which) -> confirmDelete(repo, sp, dialog, which))
			.build().show();
			return;
		}
		
		LoadingDialog.show(getContext());
		repo.setPackageDeleted(sp, false);
	}
			
	private void confirmDelete(StickerPackageRepository repo, StickerPackage sp, DialogInterface d, int which) {
		// The confirm dialog is closed before the loading dialog appears.
		d.dismiss();
		LoadingDialog.show(getContext());
		repo.setPackageDeleted(sp, true);
	}
		
	private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			switch(intent.getAction()) {
			case "com.talrato.moment.StickerPkgDownloaded":
				StickerPackage pkg1 = (StickerPackage)intent.getParcelableExtra("data");
				// A newly downloaded package goes to the end of the list, and the same package,
				// matched by equals, is removed from the deleted list.
				downloadedPackages.add(pkg1);
				deletedPackages.remove(pkg1);
				refreshList();
				break;
			case "com.talrato.moment.StickerPkgDeleted":
				StickerPackage pkg = (StickerPackage)intent.getParcelableExtra("data");
				downloadedPackages.remove(pkg);
				deletedPackages.add(pkg);
				refreshList();
				// Only this branch hides the loading dialog, pairing with the dialog shown by
				// deletePackage and confirmDelete.
				LoadingDialog.hide();
				break;
			}
		}
	};
}
