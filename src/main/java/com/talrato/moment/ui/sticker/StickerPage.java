/*
 * Fragment page that shows one sticker package's stickers in a grid, with an action button whose
 * label, colour and enabled state follow the package's purchase and download state. createInstance
 * packs the package, category and switch flag into arguments that onCreate reads back, and
 * setContentView2 builds the grid. onStart fills the grid from the repository, or asks the
 * repository to fetch the package info. Between onAttach and onDetach, broadcasts update the
 * display switch, the download progress and the sticker list. The switch is kept in a shared
 * preference that getColumnCount reads, so every page that gets the switch broadcast sets the same
 * column count.
 */
package com.talrato.moment.ui.sticker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.Preferences;
import com.talrato.moment.bitblast.CachedDrawable;
import com.talrato.moment.bitblast.ImageCache;
import com.talrato.moment.bitblast.ImageLoader;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.ExtraFileType;
import com.talrato.moment.model.enums.FileTransferEvent;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.service.core.StickerPackageRepository;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.ui.market.BankPage;
import com.talrato.moment.util.BitmapUtil;
import com.talrato.moment.util.FragmentTags;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.VideoTextureView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows the stickers of one package together with its purchase/download status,
 * a display switch and a pre-download placeholder.
 */
public class StickerPage extends LayerFragment {
  /**
   * Log tag for every Logger2 call in this class.
   */
  public static final String TAG = StickerPage.class.getSimpleName();

  /**
   * @param pageClz the page class to instantiate
   * @param extra additional arguments, may be null
   * @return the new page, or null if it could not be created
   */
  public static StickerPage createInstance(StickerPackage pkg, StickerPackage.Category category, boolean showSwitch, Class<? extends StickerPage> pageClz, Bundle extra) {
    // Any exception from reflective creation or argument setup is caught and printed, and null is
    // returned, so callers must check the result.
    StickerPage page = null;
    try {
      // newInstance needs an accessible no-argument constructor; pageClz may be a subclass, which
      // lets subclasses share this factory.
      page = pageClz.newInstance();

      Bundle args = new Bundle();
      args.putParcelable("pkg", pkg);
      args.putSerializable("category", category);
      args.putBoolean("show_switch", showSwitch);
      // extra is added after the standard keys, so an extra with the key "pkg", "category" or
      // "show_switch" replaces that value.
      if(extra != null) args.putAll(extra);

      Logger2.log(TAG, "newInstance :: " + FragmentTags.describe(args));
      page.setArguments(args);
    } catch(Exception e) {
      e.printStackTrace();
      page = null;
    }
    return page;
  }

  /**
   * These fields are assigned by StickerPage$$ViewBinder.bind and set to null by its unbinder.
   */
  @BindView(R.id.predownload) View mPredownloadView;
  @BindView(R.id.imageview_predownload) ImageView mImageViewPredownload;

  @BindView(R.id.progressbar) protected ProgressBar mProgressBar;
  @BindView(R.id.action_textview) protected TextView mActionTextView;
  @BindView(R.id.view_action) protected View mActionView;
  @BindView(R.id.listview) RecyclerView mListView;
  @BindView(R.id.button_sticker_switch) Button mSwitchButton;

  // sticker package info, inflated from a stub on demand
  View previewView;
  protected VideoTextureView videoView;
  protected ImageView videoPlaceholder;
  protected ProgressBar previewProgressBar;
  View infoView;
  protected TextView creatorNameView, titleView, priceView, coinsView;

  protected StickerPackage stickerPackage;
  protected StickerPackage.Category category;
  LinearLayout packageInfoLayout;

  /**
   * Filled only by updateStickers, which keeps the stickers whose pkgId matches this package;
   * containsSticker reads it, and the grid adapter is filled separately.
   */
  protected final List<Sticker> stickers = new ArrayList<>(); // the given stickers that belong to this package

  /**
   * Empty hook that subclasses override to react when a sticker is picked.
   */
  public void onStickerSelected(Sticker sticker) { }

  /**
   * Handles the three actions registered in onAttach, and returns at once when the fragment is not
   * added.
   */
  private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(isAdded() == false) return;
      switch(intent.getAction()) {
        case "com.talrato.moment.StickerDisplaySwitch":
          // Every page, including the one whose switch was clicked, syncs its button to the
          // broadcast value and recomputes its columns from the preference.
          mSwitchButton.setSelected(intent.getBooleanExtra("data", false));
          updateColumnCount();
          refreshStickers();
          break;
        case "com.talrato.moment.FileDownload":
          ExtraFileType extraFileType = (ExtraFileType)intent.getSerializableExtra("file_type");
          String message = intent.getStringExtra("data");
          Logger2.log(TAG, "::: pkg_downloaded ::: " + FragmentTags.describeIntent(intent));
          // Only sticker-type file events for this package count; the package id arrives in the
          // "data" extra. invalidateStatus runs first, so the button shows the repository's
          // current state before the progress value is applied.
          if(extraFileType == ExtraFileType.STICKER && stickerPackage.id.equals(message) && isAdded()) {
            FileTransferEvent event = (FileTransferEvent)intent.getSerializableExtra("event");
            invalidateStatus(stickerPackage);
            switch (event) {
              case START:
                mProgressBar.setProgress(0);
                break;
              case PROGRESS:
                mProgressBar.setProgress(intent.getIntExtra("progress", 0));
                break;
              case FAIL:
                ToastHelper.show(context, R.string.download_fail);
                break;
            }
          }
          break;
        case "com.talrato.moment.StickerInfoDownloaded":
          StickerPackage pkg = intent.getParcelableExtra("pkg");
          Logger2.log(TAG, "::: info_downloaded ::: " + FragmentTags.describeIntent(intent));
          // A StickerInfoDownloaded broadcast is the reply to fetchInfo in onStart: it replaces
          // the grid contents, updates the button and hides the pre-download placeholder.
          if(stickerPackage.id.equals(pkg.id) && isAdded()) {
            ArrayList<Sticker> stickers = intent.getParcelableArrayListExtra("data");
            applyStickers(stickers);
            invalidateStatus(pkg);
            updatePackageInfo(pkg, true);
          }
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Reads back the values stored by createInstance; show_switch falls back to true when absent.
    stickerPackage = getArguments().getParcelable("pkg");
    category = (StickerPackage.Category)getArguments().getSerializable("category");
    showSwitch = getArguments().getBoolean("show_switch", true);
  }

  protected boolean showSwitch = true;
  protected boolean showInfo = true;

  @Override
  protected void setContentView2(ViewGroup view, Bundle savedInstanceState) {
    // The layout comes from getLayoutResId, so a subclass can supply its own layout, provided it
    // has the same bound ids.
    inflateView(getLayoutResId(), view, false);
    // The adapter starts empty and is filled by applyStickers.
    final StickerAdapter adapter = new StickerAdapter(this, new ArrayList<Sticker>());
    final GridLayoutManager layoutMgr = new GridLayoutManager(getContext(), getColumnCount());
    layoutMgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // description and copyright rows take the full width
        switch(adapter.getItemViewType(position)) {
          // For example, on a phone with the switch off, getColumnCount is 2, so a description row
          // spans 2 cells and each sticker spans 1.
          case 1:
          case 2: return getColumnCount();
          default: return 1;
        }
      }
    });

    mListView.setLayoutManager(layoutMgr);
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.setAdapter(adapter);
    mActionView.setOnClickListener(this::onActionViewClick);

    // Restores the switch from the same preference that set the initial span count, so the button
    // and the grid agree.
    mSwitchButton.setSelected(Preferences.getInstance().get("sticker_switch", false));
    mSwitchButton.setOnClickListener(this::onSwitchClick);
  }

  public int getLayoutResId() { return R.layout.sticker_page; }

  private void onActionViewClick(View v) {
    handleActionClick(v, stickerPackage);
  }

  private void onSwitchClick(View v) {
    // The new state is the inverse of the current selection.
    final boolean on = !v.isSelected();
    v.setSelected(on);
    // The preference is written before the broadcast because receivers call updateColumnCount, which reads
    // this preference. In the reverse order they would apply the old column count.
    Preferences.getInstance().put("sticker_switch", on);
    broadcastIntent(new Intent("com.talrato.moment.StickerDisplaySwitch").putExtra("data", on));
  }

  @Override
  public void onLayoutRotated(boolean portrait) {
    super.onLayoutRotated(portrait);
    // packageInfoLayout exists only after inflatePackageInfo has inflated the stub; until then only
    // the base handling runs.
    if(packageInfoLayout == null) return;

    // ex is half the screen width in portrait, or half the usable height in landscape. For
    // example, height 1080, status bar 60 and navigation bar 120 give (1080-60-120)/2 = 450, the
    // side of the square preview and info views.
    final int ex = portrait ? ScreenUtil.getScreenWidth()/2 : (ScreenUtil.getScreenHeight() - ScreenUtil.getStatusBarHeight() - ScreenUtil.getNavigationBarHeight())/2;
    final LinearLayout viewGroup = (LinearLayout)getContainerView();

    // Portrait puts the preview and the info side by side above the grid; landscape stacks them,
    // and the outer container places them beside the grid.
    packageInfoLayout.setOrientation(portrait ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

    ScreenUtil.setSize(previewView, ex, ex);
    ScreenUtil.setSize(infoView, ex, ex);

    viewGroup.setOrientation(portrait ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);

    // On tablets the column count depends on orientation, so it is recomputed after each rotation.
    updateColumnCount();
  }

  @Override
  public void onStart() {
    super.onStart();

    // The settings package gets no status, stickers or info here.
    if(!stickerPackage.equals(StickerPackage.SETTINGS_PACKAGE)) {
      StickerPackageRepository stickerPackageRepository = ServiceLocator.getInstance(getContext()).stickerPackageRepository;
      invalidateStatus(stickerPackage);
      // A pending package shows the placeholder, because ready is false, until the
      // StickerInfoDownloaded broadcast arrives.
      boolean pending = stickerPackage.isPending();
      if(!pending) applyStickers(stickerPackageRepository.getStickers(stickerPackage));
      else stickerPackageRepository.fetchInfo(stickerPackage);
      updatePackageInfo(stickerPackage, !pending);
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Paired with unregisterReceiver in onDetach, so the receiver gets broadcasts only while the
    // fragment is attached.
    registerReceiver(stickerReceiver, "com.talrato.moment.StickerInfoDownloaded", "com.talrato.moment.FileDownload", "com.talrato.moment.StickerDisplaySwitch");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    unregisterReceiver(stickerReceiver);
  }

  @Override
  public boolean onBackPressed() {
    // Back closes the page with RESULT_OK and consumes the event.
    finishFragment(Activity.RESULT_OK);
    return true;
  }

  private void applyStickers(List<Sticker> stickers) {
    // Clearing first means a repeated info broadcast replaces the rows instead of adding to them.
    // The parameter shadows the stickers field, which this method leaves unchanged.
    final StickerAdapter adapter = (StickerAdapter) mListView.getAdapter();
    adapter.clear();

    if(showInfo) {
      // package description
      if(TextUtils.isEmpty(stickerPackage.info.description) == false) adapter.add(new Sticker("DESCRIPTION", stickerPackage.info.description));
      adapter.addAll2(stickers);
      if(TextUtils.isEmpty(stickerPackage.info.copyright) == false) adapter.add(new Sticker("COPYRIGHT", stickerPackage.info.copyright));
    }
    else {
      adapter.addAll2(stickers);
    }
  }

  protected void inflatePackageInfo(View v) {
    // A ViewStub can be inflated only once, so this guard keeps later calls from looking it up
    // again.
    if(packageInfoLayout != null) return;

    // v must still contain the stub with this id.
    this.packageInfoLayout = (LinearLayout) ((ViewStub)v.findViewById(R.id.sticker_package_info)).inflate();

    previewView = packageInfoLayout.findViewById(R.id.pkg_preview);
    videoView = (VideoTextureView)previewView.findViewById(R.id.videoview);
    videoPlaceholder = (ImageView)previewView.findViewById(R.id.videoview_placeholder);
    previewProgressBar = (ProgressBar)previewView.findViewById(R.id.progressbar);

    infoView = packageInfoLayout.findViewById(R.id.pkg_info_view);
    creatorNameView = (TextView)packageInfoLayout.findViewById(R.id.textview_creator_name);
    titleView = (TextView)packageInfoLayout.findViewById(R.id.textview_title);
    priceView = (TextView)packageInfoLayout.findViewById(R.id.textview_price);
    coinsView = (TextView)packageInfoLayout.findViewById(R.id.pkg_textview_coins);
  }

  public StickerPackage getStickerPackage() { return stickerPackage; }

  // the page's view (null before it is made and after it is gone), as the tab page asks for it
  public View getPageView() { return getView(); }

  // the page's outer layout, which turns with the screen
  public View getContainerView() { return getRootView(); }

  public void updateStickers(List<Sticker> stickers) {
    this.stickers.clear();
    // Replaces the list with the given stickers of this package only; for example, stickers from
    // two packages leave just those whose pkgId equals this package's id.
    this.stickers.addAll((Collection<Sticker>) Pipeline.of(stickers).filter(this::belongsToPackage).collect(Collectors.toList()));
    refreshStickers();
  }

  /* match pkg id */
  private boolean belongsToPackage(Sticker model) {
    // Each sticker needs a non-null pkgId here.
    return model.pkgId.equals(stickerPackage.id);
  }

  /**
   * Uses Sticker.equals on the filtered list kept by updateStickers.
   */
  public boolean containsSticker(Sticker sticker) { return stickers.contains(sticker); }

  // show info, button, progress
  protected void invalidateStatus(StickerPackage stickerPackage) {
    // An unpurchased package shows the purchase state whatever its download state; RETRIEVE is
    // shown the same as NOT_READY.
    if(stickerPackage.purchased == false) { invalidateNotPurchased(); }
    else switch(stickerPackage.state) {
      case NOT_READY: invalidateNotReady(); break;
      case NOT_DOWNLOADED: invalidateNotDownloaded(); break;
      case DOWNLOADING: invalidateDownloading(); break;
      case DOWNLOADED: invalidateDownloaded(); break;
      case RETRIEVE: invalidateNotReady(); break;
      case UPGRADE: invalidateUpgrade(); break;
    }
  }

  /**
   * A purchased package downloads only in the NOT_DOWNLOADED and UPGRADE states, and other states
   * do nothing. The state is read from the page's own package, while the download and the purchase
   * use the argument.
   */
  protected void handleActionClick(View v, final StickerPackage stickerPackage) {
    Logger2.log(TAG, "onActionViewClick : " + stickerPackage);
    if(stickerPackage.purchased) {
      switch(this.stickerPackage.state) {
        case NOT_DOWNLOADED:
        case UPGRADE:
          ServiceLocator.getInstance(getContext()).stickerPackageRepository.download(stickerPackage);
          break;
      }
    }
    else {
      ServiceLocator.getInstance(getContext()).purchaseManager.purchase(getActivity(), stickerPackage, this::openBankPage);
    }
  }

  /**
   * Callback from purchaseManager; its argument is ignored, and it opens the bank page.
   */
  private void openBankPage(Void ignored) {
    pushFragment(new BankPage());
  }

  // number of grid columns, depending on the display switch and the screen
  protected int getColumnCount() {
    final boolean showExpanded = Preferences.getInstance().get("sticker_switch", false);
    // Phone: 2 columns, or 4 with the switch on. Tablet portrait: 4, or 6. Tablet landscape: 6, or
    // 10.
    return ScreenUtil.isTablet() == false ? showExpanded ? 4 : 2 : ScreenUtil.isPortrait() ? showExpanded ? 6 : 4 : showExpanded ? 10 : 6;
  }

  /**
   * Relies on the GridLayoutManager set in setContentView2.
   */
  public void updateColumnCount() {
    ((GridLayoutManager)mListView.getLayoutManager()).setSpanCount(getColumnCount());
  }

  protected void updatePackageInfo(StickerPackage stickerPackage, boolean ready) {
    // The log shows this page's package id, not the argument's.
    Logger2.log(TAG, "::: onStickerInfoReady ::: " + this.stickerPackage.id + ", " + ready);

    if(ready) {
      mPredownloadView.setVisibility(View.GONE);
      refreshStickers();
    }
    else {
      // The placeholder is a square bitmap of half the screen width, for example 540 by 540 on a
      // 1080-pixel-wide screen, and accessory packages get a different drawable.
      final int size = ScreenUtil.getScreenWidth()/2;
      final int resId = StickerPackage.Category.ACCESSORY == category ? R.drawable.pre_download_acc : R.drawable.pre_download_ani;

      String cacheKey = "predownload:" + category;
      ImageCache imageCache = ImageLoader.getImageCache(getContext());
      // The key combines category, size and bitmap config, so pages of the same category and
      // screen share one cached decode.
      cacheKey = ImageCache.createKey(cacheKey, size, size, ScreenUtil.getBitmapConfig());
      CachedDrawable drawable = imageCache.get(cacheKey);
      if(drawable == null) {
        drawable = new CachedDrawable(getResources(), BitmapUtil.decodeResource(getResources(), resId, size, size));
        imageCache.put(cacheKey, drawable);
      }
      mImageViewPredownload.setImageDrawable(drawable);
      mPredownloadView.setVisibility(View.VISIBLE);
    }

    // The switch is shown only when the page allows it and the package info is ready.
    mSwitchButton.setVisibility(showSwitch && ready ? View.VISIBLE : View.GONE);
  }

  protected void refreshStickers() {
    // mListView is null until the views are bound, so broadcasts that arrive earlier are ignored
    // here.
    if(mListView != null) mListView.getAdapter().notifyDataSetChanged();
  }

  protected void invalidateNotReady() {
    Logger2.log(TAG, "::: invalidateNotReady ::: " + stickerPackage.id);
    // NOT_READY hides the action button and the progress bar entirely.
    mActionView.setVisibility(View.GONE);
    mProgressBar.setVisibility(View.GONE);
  }

  /**
   * Enabled, so a click reaches handleActionClick, which starts the download.
   */
  protected void invalidateNotDownloaded() {
    Logger2.log(TAG, "::: invalidateNotDownloaded ::: " + stickerPackage.id);
    mProgressBar.setVisibility(View.GONE);
    mActionView.setEnabled(true);
    mActionView.setVisibility(View.VISIBLE);
    mActionTextView.setText(R.string.download);
    mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_download));
  }

  /**
   * The button is disabled while the progress bar, which the receiver advances, is shown.
   */
  protected void invalidateDownloading() {
    Logger2.log(TAG, "::: invalidateDownloading ::: " + stickerPackage.id);
    mActionTextView.setText(R.string.downloading);
    mProgressBar.setVisibility(View.VISIBLE);
    mActionView.setEnabled(false);
    mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_download));
    mActionView.setVisibility(View.VISIBLE);
  }

  /**
   * Disabled, because handleActionClick does nothing for a downloaded package.
   */
  protected void invalidateDownloaded() {
    Logger2.log(TAG, "::: invalidateDownloaded ::: " + stickerPackage.id);
    mActionTextView.setText(R.string.downloaded);
    mProgressBar.setVisibility(View.GONE);
    mActionView.setEnabled(false);
    mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_downloaded));
    mActionView.setVisibility(View.VISIBLE);
  }

  /**
   * Enabled, and handleActionClick downloads the package again in this state.
   */
  protected void invalidateUpgrade() {
    Logger2.log(TAG, "::: invalidateUpgrade ::: " + stickerPackage.id);
    mActionTextView.setText(R.string.upgrade);
    mProgressBar.setVisibility(View.GONE);
    mActionView.setEnabled(true);
    mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_upgrade));
    mActionView.setVisibility(View.VISIBLE);
  }

  protected void invalidateNotPurchased() {
    Logger2.log(TAG, "::: invalidateNotPurchased ::: " + stickerPackage.id);
    mProgressBar.setVisibility(View.GONE);
    mActionView.setEnabled(true);
    mActionView.setVisibility(View.VISIBLE);
    // Both labels lead to purchaseManager on click, since the package is not purchased; only the
    // text and colour differ by price.
    if(stickerPackage.info.price > 0) {
      mActionTextView.setText(R.string.purchase);
      mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_purchase));
    }
    else {
      mActionTextView.setText(R.string.free_download);
      mActionView.setBackgroundColor(getResources().getColor(R.color.sticker_status_download));
    }
  }
}
