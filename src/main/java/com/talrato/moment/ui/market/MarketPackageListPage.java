/*
 * Lists the sticker packages of one category, taken from the fragment arguments, and opens a
 * package's stickers when one is selected. loadPackages shows a loading dialog and fetches the
 * packages from the stickers service; on success the result is filtered to the category on the UI
 * thread and handed to onPackagesLoaded, and on failure an error toast is shown. A download
 * receiver active between onStart and onStop updates the progress on the matching row, and the
 * options menu leads to BankPage.
 */
package com.talrato.moment.ui.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.sticker.StickerPackageAdapter;
import com.talrato.moment.ui.sticker.StickerPackageListPage;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.DatabaseUtils;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class MarketPackageListPage extends StickerPackageListPage {

  public static final String TAG = MarketPackageListPage.class.getSimpleName();

  StickerPackage.Category category;

  @Override
  protected AdaptedRecyclerView.ListAdapter createAdapter() {
    return createPackageAdapter();
  }

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // The page must be created with arguments that hold the category under "category".
    category = (StickerPackage.Category) getArguments().getSerializable("category");
    // Makes the bundled default scene image available as a file before the page is used.
    DatabaseUtils.copyAsset(getContext(), "default/default_scene.jpg", FileUtils.getFilePath("default_scene.jpg"), false);
  }

  @Override
  public void onStart() {
    super.onStart();
    registerReceiver(downloadReceiver, new String[]{"com.talrato.moment.FileDownload"});
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(downloadReceiver);
    // Also dismisses a loading dialog that is still showing if the page stops before the request
    // finishes.
    LoadingDialog.dismiss();
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    setupToolbar();
    // The value returned by setWindowBackgroundColor is passed on as the status bar color.
    setStatusBarColor(setWindowBackgroundColor(R.color.market_primary));
  }

  @Override
  public void onRotationFinished() {
    setNavigationDrawer(false, true);
  }

  @Override
  protected int getPageLayoutId() {
    return R.layout.market_list_page;
  }

  @Override
  protected void onPackageSelected(StickerPackage pack) {
    // The boolean flag is true only for the ACCESSORY category; MarketStickerPage is the page
    // class passed for showing the stickers.
    pushFragment(StickerPage.createInstance(pack, category, StickerPackage.Category.ACCESSORY.equals(category), MarketStickerPage.class, null));
  }

  protected StickerPackageAdapter createPackageAdapter() {
    return new MarketStickerPackageAdapter(MarketPackageListPage.this, new ArrayList<>(), true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater i) {
    super.onCreateOptionsMenu(menu, i);
    i.inflate(R.menu.to_bank, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_to_bank) {
      // Opens the bank page on top of this one and consumes the menu event.
      pushFragment(new BankPage());
      return true;
    } else
      return super.onOptionsItemSelected(item);
  }

  public void setupToolbar() {
    getToolbar()
      .setTitle(R.string.designer_market)
      .setIconState(MaterialMenuDrawable.IconState.X)
      .setBackgroundColor(getColorSafe(R.color.market_primary))
      .setNavigationListener(v -> onBackPressed());
  }

  @Override
  protected boolean loadPackages() {
    LoadingDialog.show(getContext());
    // onSuccess posts its work through runOnUiThread, so the list is updated on the UI thread.
    ServiceLocator.getInstance(getContext()).stickers.listPackages().enqueue(new ApiCallback2<List<StickerPackage>>() {
      @Override
      public void onSuccess(List<StickerPackage> result) {
        runOnUiThread(() -> applyPackages(result));
      }

      private void applyPackages(List<StickerPackage> result) {
        LoadingDialog.dismiss();
        // Keeps only the packages whose category equals this page's; of five packages where two
        // match, onPackagesLoaded receives those two.
        onPackagesLoaded(Pipeline.of(result).filter(this::isCategoryMatch).collect(Collectors.toList()));
      }

      private boolean isCategoryMatch(StickerPackage p) {
        return p.category.equals(category);
      }

      @Override
      public void onFailure(ResponseException ex) {
        super.onFailure(ex);
        runOnUiThread(() -> LoadingDialog.dismiss());
        ToastHelper.showError(getContext());
      }
    });
    // Returns false right after starting the request; the list is filled later by the callback.
    return false;
  }

  // updates the download progress of the matching sticker package row
  private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (isAdded())
        switch (intent.getAction()) {
          case "com.talrato.moment.FileDownload":
            // Only sticker downloads are handled; the package id comes in "data", and progress
            // defaults to 0 when absent.
            final ExtraFileType type = (ExtraFileType) intent.getSerializableExtra("file_type");
            if (type == ExtraFileType.STICKER) {
              final String id = intent.getStringExtra("data");
              final int progress = intent.getIntExtra("progress", 0);

              final StickerPackageAdapter adapter = (StickerPackageAdapter) mListView.getAdapter();
              final int n = adapter.getItemCount();
              // Walks the rows until it finds the package with the same id; the view holder is
              // null for rows not currently laid out, so an off-screen match is skipped and the
              // loop goes on.
              for (int i = 0; i < n; i++) {
                final StickerPackage sp = adapter.get2(i);
                RecyclerView.ViewHolder holder = mListView.findViewHolderForAdapterPosition(i);
                if (id.equals(sp.id) && holder instanceof StickerPackageAdapter.ViewHolder) {
                  adapter.invalidateStatusView((StickerPackageAdapter.ViewHolder) holder, sp, progress);
                  // Stops at the first visible match, so at most one row is refreshed per
                  // broadcast.
                  break;
                }
              }
            }
            break;
          default:
            break;
        }
    }
  };

  @Override
  public boolean onBackPressed() {
    // When not hosted inside MainPage, the page resets the window background, status bar and
    // drawer it set and pops the launching stack itself; inside MainPage the inherited handling
    // applies.
    if (!(getParentFragment() instanceof MainPage)) {
      setWindowBackgroundColor(R.color.primary);
      setStatusBarColor(0);
      setNavigationDrawer(false, false);
      popLaunchingStack();
      return true;
    }
    return super.onBackPressed();
  }

}
