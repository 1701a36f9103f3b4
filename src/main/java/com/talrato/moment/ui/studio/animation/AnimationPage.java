/*
 * Runs the studio's animation picker: animation sticker packages appear as tabs above a horizontal
 * row of the avatar's faces, and the user can add, delete and re-shoot faces from that row.
 * queryPackages builds the tab list from the repository, filtered by studio mode, and createPage
 * makes one AnimationStickerPage per tab. A broadcast receiver registered between onStart and
 * onStop updates face progress, rebuilds the tabs and closes the page when an animation is played.
 * The face row ends in a "face_add" placeholder. Edit mode (the down mask) removes that
 * placeholder and later restores it, saving the face list on the way out. Leaving through
 * onBackPressed hides the mask, restores the main page and returns RESULT_OK.
 */
package com.talrato.moment.ui.studio.animation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.model.enums.StudioMode;
import com.talrato.moment.service.core.AvatarManager;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.service.core.StickerPackageRepository;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.ui.market.MarketPackageListPage;
import com.talrato.moment.ui.sticker.ManageStickerPackagePage;
import com.talrato.moment.ui.sticker.StickerPackageTabPage;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.ui.sticker.StickerViewPager;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.ui.studio.accessory.AccessoryPage;
import com.talrato.moment.ui.studio.face.FaceCameraActivity;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.AlertBuilder;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.talrato.moment.callback.Collectors.toList;

public class AnimationPage extends StickerPackageTabPage {

  public static final String TAG = AnimationPage.class.getSimpleName();

  @BindView(R.id.face_edit) View mFaceEditView;
  @BindView(R.id.face_button_edit) ImageButton mEditButton;
  @BindView(R.id.face_listview) AdaptedRecyclerView mFaceListView;
  @BindView(R.id.animation_page_down_mask) FrameLayout mDownMask;
  @BindView(R.id.button_market) ImageButton mMarketButton;
  @BindView(R.id.market_indicate) ViewStub mMarketIndicateViewStub;

  /**
   * Replaced on every reloadFaces, so code must read this field fresh rather than keep an old
   * adapter.
   */
  private AnimationFaceAdapter faceAdapter;
  /**
   * True while the edit mask is up; showDownMask and hideDownMask check it, so repeated calls do
   * nothing.
   */
  private boolean downMaskShown;
  /**
   * Decides whether onCreateOptionsMenu adds the accessory menu; set from the selected package's
   * type, and cleared when no packages exist.
   */
  private boolean hasAccessory;
  private String avatarName;
  private StudioMode studioMode;
  /**
   * Holds the view from inflating the market stub. A ViewStub inflates only once, so later calls
   * reuse this view.
   */
  private View marketIndicateView;

  /**
   * Later code needs both arguments; show always supplies a non-null Bundle.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.studioMode = (StudioMode) getArguments().getSerializable("mode");
    this.avatarName = getArguments().getString("avatar");
  }

  @Override protected void setContentView2(ViewGroup container, Bundle savedInstanceState) {
    inflateView(R.layout.animation_page, container, false);
    ((StickerViewPager) mViewPager).setInterceptedCount(1);
    mEditButton.setOnClickListener(this::onEditButtonClicked);
    mMarketButton.setOnClickListener(this::onMarketClicked);
    mFaceListView.setItemAnimator(new DefaultItemAnimator());
    mFaceListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
    // The list starts empty; onViewCreated fills it through reloadFaces, which swaps in a new
    // adapter.
    mFaceListView.setAdapter(faceAdapter = new AnimationFaceAdapter(this, mFaceListView, avatarName, new ArrayList<>()));
    mDownMask.setOnClickListener(this::onDownMaskClicked);
  }

  private void onEditButtonClicked(View view) {
    // The edit button only enters edit mode. Leaving goes through the mask, back navigation or the
    // accessory menu.
    if (!isDownMaskShown())  showDownMask();
  }

  /**
   * Opens the market limited to animation packages; request code 4401.
   */
  private void onMarketClicked(View view) {
    Bundle args = new Bundle();
    args.putSerializable("category", StickerPackage.Category.ANIMATION);
    startFragmentForResult(new MarketPackageListPage(), 4401, args);
  }

  /**
   * A tap on the mask leaves edit mode, which saves the face list.
   */
  private void onDownMaskClicked(View view) {
    hideDownMask();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    reloadFaces();
    String faceId = ServiceLocator.from(getContext()).avatarManager.getFaceSelection(avatarName);
    // Scrolls the row so the avatar's currently selected face is in view.
    mFaceListView.scrollToPosition(faceAdapter.indexOfItem(faceId));
    // Restores the tab of the previously chosen stickers; a "focused" sticker takes priority over
    // the whole "stickers" list.
    if (getArguments().containsKey("stickers")) {
      int tabIndex = 0, count = packages.size(), tabCount = mTabLayout.getTabCount();
      // 已選取貼圖所屬的 package
      List<String> selectedPkgIdList = new ArrayList<>();
      Sticker focusSticker = getArguments().getParcelable("focused");
      if (focusSticker != null) {
        selectedPkgIdList.add(focusSticker.pkgId);
      } else {
        selectedPkgIdList.addAll(Pipeline.from(getArguments().<Sticker>getParcelableArrayList("stickers"))
                                     .map(AnimationPage::stickerId)
                                     .collect(toList()));
      }
      boolean selected = false;
      // find the position which previous selected.
      for (int i = 0; i < count; ++i) {
        StickerPackage pkg = packages.get(i);
        // The i < tabCount test keeps getTabAt in range when there are more packages than tabs.
        if (selectedPkgIdList.contains(pkg.id) && i < tabCount) {
          tabIndex = i;
          selected = true;
          TabLayout.Tab tab = mTabLayout.getTabAt(tabIndex);
          // The selection is posted to the main thread rather than done here, so it runs after the
          // current pass over the view.
          postToMainThread(tab::select);
          break;
        }
      }
      // With no match, falls back to defaultIndex. For example, history plus two packages plus
      // settings gives four entries, and tab 1 is selected. Only lists with more than one entry
      // get this fallback.
      if (!selected && packages.size() > 1) {
        postToMainThread(this::selectCurrentTab);
      }
    }
  }

  /**
   * Maps a sticker to its package id, the value compared with package ids in onViewCreated.
   */
  private static String stickerId(Sticker sticker) {
    return sticker.pkgId;
  }

  final void selectCurrentTab() {
    // defaultIndex comes from queryPackages. It is 1 when the history tab comes first and 0 otherwise,
    // so the first real package is chosen.
    mTabLayout.getTabAt(defaultIndex).select();
  }

  @Override protected List<StickerPackage> queryPackages() {
    StickerPackageRepository packageRepo = ServiceLocator.from(getContext()).stickerPackageRepository;
    // Only animation-category packages that pass the studio-mode filter become tabs.
    List<StickerPackage> updatedPkgs = Pipeline.from(packageRepo.getPackagesByCategory(StickerPackage.Category.ANIMATION))
                                           .filter(this::isPackageVisible)
                                           .collect(toList());
    List<StickerPackage> packages = new ArrayList<>();
    // With nothing to show, the face editor is hidden, the accessory menu is dropped and an empty
    // tab list is returned.
    if (updatedPkgs.isEmpty()) {
      mFaceEditView.setVisibility(View.GONE);
      hasAccessory = false;
      getActivity().invalidateOptionsMenu();
    } else {
      // The history tab is added only when at least one history sticker passes the same mode
      // filter as the packages.
      boolean historyExists = Pipeline.from(packageRepo.getStickers(StickerPackage.HISTORY_PACKAGE))
                                  .filter(sticker -> isStickerVisible(packageRepo, sticker))
                                  .count() > 0;
      if (historyExists) packages.add(StickerPackage.HISTORY_PACKAGE);
      packages.addAll(updatedPkgs);
      // The settings entry always comes last; selecting it opens package management instead of a
      // page (see isPackageLocked).
      packages.add(StickerPackage.SETTINGS_PACKAGE);
      setDefaultIndex(historyExists ? 1 : 0);
    }
    // The stub is inflated on the first empty result only; after that the cached view is just
    // shown or hidden.
    if (updatedPkgs.isEmpty() && marketIndicateView == null) {
      marketIndicateView = mMarketIndicateViewStub.inflate();
    }
    if (marketIndicateView != null) {
      marketIndicateView.setVisibility(updatedPkgs.isEmpty() ? View.VISIBLE : View.GONE);
    }
    return packages;
  }

  private boolean isPackageVisible(StickerPackage p) {
    // NORMAL shows every package, panorama modes hide environment packages, and any other mode
    // shows none.
    return StudioMode.NORMAL == studioMode ||
               StudioMode.isPanorama(studioMode) && !StickerPackage.isEnvironment(p);
  }

  private boolean isStickerVisible(StickerPackageRepository packageRepository, Sticker s) {
    // Applies the isPackageVisible rule to the package each sticker belongs to.
    return StudioMode.NORMAL == studioMode ||
               StudioMode.isPanorama(studioMode) && !StickerPackage.isEnvironment(
                   packageRepository.getPackage(s.pkgId));
  }

  /**
   * Besides answering whether selecting pkg is blocked, records whether the package carries
   * accessories (its type contains "single" or "multi") for every package, settings included. Only
   * the settings entry returns true, and it opens the package manager with request code 4400
   * instead. Other packages toggle the face editor and refresh the menu.
   */
  @Override protected boolean isPackageLocked(StickerPackage pkg) {
    hasAccessory = pkg.type.contains("single") || pkg.type.contains("multi");
    Logger2.log(TAG, "onStickerPackageSelected { pkg: " + pkg + ", accessory: " + hasAccessory + " }");
    if (StickerPackage.SETTINGS_PACKAGE.equals(pkg)) {
      Bundle args = new Bundle();
      args.putSerializable("category", StickerPackage.Category.ANIMATION);
      startFragmentForResult(new ManageStickerPackagePage(), 4400, args);
      return true;
    } else {
      mFaceEditView.setVisibility(hasAccessory ? View.VISIBLE : View.GONE);
      getActivity().invalidateOptionsMenu();
    }
    return false;
  }

  @Override protected StickerPage createPage(StickerPackage pkg) {
    Bundle args = new Bundle();
    // Passes all of this page's arguments, such as "avatar" and "stickers", down to the child
    // page, which reads them in onStart and onStickerSelected.
    args.putAll(getArguments());
    return StickerPage.createInstance(pkg, StickerPackage.Category.ANIMATION, true, AnimationStickerPage.class, args);
  }

  @Override public void onStart() {
    super.onStart();
    // Listens only while started; onStop unregisters the same receiver.
    registerReceiver(changeReceiver,
                     "com.talrato.moment.ChangeProgress", "com.talrato.moment.InvalidateFace",
                     "com.talrato.moment.ProductPurchased", "com.talrato.moment.PlayAnimation",
                     "com.talrato.moment.StickerPkgDownloaded", "com.talrato.moment.StickerPkgDeleted");
  }

  @Override public void onStop() {
    super.onStop();
    unregisterReceiver(changeReceiver);
  }

  private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context c, Intent intent) {
      // Broadcasts that arrive after the fragment is detached are ignored, because the handlers
      // touch views and the adapter.
      if (isAdded()) {
        switch (intent.getAction()) {
          case "com.talrato.moment.ChangeProgress":
            if ("face".equals(intent.getStringExtra("category"))) {
              String data = intent.getStringExtra("data");
              int progress = intent.getIntExtra("progress", 0);
              int pos = faceAdapter.indexOfItem(data);
              // Returns null for a row that is not laid out, and the instanceof test then skips
              // the update.
              RecyclerView.ViewHolder holder = mFaceListView.findViewHolderForAdapterPosition(pos);
              if (holder instanceof AnimationFaceAdapter.ViewHolder) {
                ((AnimationFaceAdapter.ViewHolder) holder).progress.setVisibility(progress > 0 && progress < 100 ? View.VISIBLE : View.INVISIBLE);
                ((AnimationFaceAdapter.ViewHolder) holder).progress.setProgress((int) (progress * 3.6f));
              }
            }
            break;
          case "com.talrato.moment.InvalidateFace":
            String faceId = intent.getStringExtra("data");
            faceAdapter.invalidateItem(faceAdapter.indexOfItem(faceId));
            break;
          case "com.talrato.moment.ProductPurchased":
          case "com.talrato.moment.StickerPkgDownloaded":
          case "com.talrato.moment.StickerPkgDeleted":
            // Purchases, downloads and deletions all rebuild the tabs.
            rebuildTabs();
            break;
          case "com.talrato.moment.PlayAnimation":
            // AnimationStickerPage sends this when a sticker is chosen: the sticker is stored as
            // the selection and the page closes.
            ServiceLocator.from(c).stickerPackageRepository.setSelectedSticker(intent.<Sticker>getParcelableExtra("data"));
            onBackPressed();
            break;
        }
      }
    }
  };

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    Logger2.log(TAG, "onCreateOptionsMenu : " + hasAccessory);
    // Runs again after each invalidateOptionsMenu call, so the accessory item follows
    // hasAccessory.
    if (hasAccessory) inflater.inflate(R.menu.to_accessory, menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    if (itemId == R.id.menu_accessory) {
      // Hiding the mask first saves the face list before the accessory page opens for the
      // currently selected face.
      hideDownMask();
      openAccessory(ServiceLocator.from(getActivity()).avatarManager.getFaceSelection(avatarName));
    }
    return super.onOptionsItemSelected(item);
  }

  @Override public void onFragmentResume() {
    super.onFragmentResume();
    getToolbar().setIconState(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationColor(getColorSafe(R.color.studio_primary))
                .setNavigationClickListener(this::onNavigationClicked)
                .setTitle(R.string.edit_animation);
  }

  private void onNavigationClicked(View view) {
    onBackPressed();
  }

  /**
   * Always consumes the back press. It hides the mask, which saves the face list, lets the main
   * page restore, and finishes with RESULT_OK.
   */
  @Override public boolean onBackPressed() {
    hideDownMask();
    restoreMainPage();
    finishFragment(Activity.RESULT_OK);
    return true;
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        // Result of openFaceCamera; data carries the avatar and the face id.
        case 4300:
          String avatar = data.getStringExtra("avatar");
          String faceId = data.getStringExtra("face_id");
          AndroidToUnity.changeCharacterFace(avatar, faceId);
          reloadFaces();
          // The "face_add" placeholder is filtered out, so only real face ids are saved.
          List<String> faces = Pipeline.from(faceAdapter.getItems()).filter(AnimationPage::isNotAddFace).collect(toList());
          AvatarManager avatarManager = ServiceLocator.from(getActivity()).avatarManager;
          avatarManager.saveFaces(faces);
          // Downloads only when the manager reports modified faces.
          if (!avatarManager.getModifiedFaces().isEmpty()) avatarManager.downloadModifiedFaces();
          break;
      }
    }
  }

  private static boolean isNotAddFace(String id) {
    return !id.equals("face_add");
  }

  public void createAndOpenFace() {
    AvatarManager avatarManager = ServiceLocator.from(getActivity()).avatarManager;
    // An empty or null id means creation failed, and only a toast is shown.
    String faceId = avatarManager.createFace();
    if (!TextUtils.isEmpty(faceId)) {
      // Adds each face id not yet in the row, so the new face appears without rebuilding the
      // adapter.
      Pipeline.from(avatarManager.getFaceIds()).forEach(this::addFaceToList);
      openFaceCamera(faceId);
    } else {
      ToastHelper.show(getContext(), R.string.unknown_error);
    }
  }

  private void addFaceToList(String faceId) {
    List<String> items = faceAdapter.getItems();
    if (!items.contains(faceId)) {
      // Inserts just before the last item, which outside edit mode is the placeholder: [a, b,
      // face_add] plus c becomes [a, b, c, face_add].
      faceAdapter.insertItem(faceAdapter.getItemCount() - 1, faceId);
    }
  }

  public void showDeleteDialog(String faceId) {
    // The face is removed only through the positive button; dismissing the dialog keeps it.
    AlertBuilder.from(getActivity())
                .setTitle(R.string.delete)
                .create()
                .setPositiveButton(R.string.ok, (dialog, which) -> deleteFace(faceId, dialog, which))
                .show();
  }

  /** The face row's delete button: the face goes once the user confirms. */
  public void deleteFace(String faceId) {
    showDeleteDialog(faceId);
  }

  private void deleteFace(String faceId, DialogInterface dialog, int which) {
    // Removes the face from the row first, then from the manager.
    faceAdapter.removeItem(faceId);
    ServiceLocator.from(getContext()).avatarManager.deleteFace(faceId);
  }

  /**
   * Must run only while the parent fragment is a MainPage, as the cast requires.
   */
  private void restoreMainPage() {
    ((MainPage) getParentFragment()).setDisplayMaskVisible(true);
    AvatarManager avatarManager = ServiceLocator.from(getActivity()).avatarManager;
    avatarManager.uploadFaceDescription();
    avatarManager.purgeDeletedFaces();
  }

  void reloadFaces() {
    Logger2.log(TAG, "usedFaces : " + ServiceLocator.from(getActivity()).avatarManager.getSelectedFaceIds());
    // Copies into an ArrayList because the list from Arrays.asList is fixed-size, and the add
    // below would throw.
    List<String> list = new ArrayList<>(Arrays.asList(ServiceLocator.from(getActivity()).avatarManager.getFaceIds()));
    Logger2.log(TAG, "reloadFaces : " + list);
    // The placeholder is kept at the end, so addFaceToList can insert before it.
    list.add("face_add");
    // Passing false lets the RecyclerView reuse its existing views with the new adapter;
    // faceAdapter now points at that new adapter.
    mFaceListView.swapAdapter(faceAdapter = new AnimationFaceAdapter(this, mFaceListView, avatarName, list), false);
  }

  public void showDownMask() {
    if (!downMaskShown) {
      downMaskShown = true;
      mDownMask.setVisibility(View.VISIBLE);
      // Edit mode shows only real faces, so the placeholder is dropped.
      faceAdapter.removeItem("face_add");
      faceAdapter.notifyDataSetChanged();
    }
  }

  public void hideDownMask() {
    if (downMaskShown) {
      downMaskShown = false;
      mDownMask.setVisibility(View.GONE);
      // The list is saved before the placeholder is added back, so "face_add" never reaches the
      // stored list.
      ServiceLocator.from(getActivity()).avatarManager.saveFaces(faceAdapter.getItems());
      faceAdapter.addItem("face_add");
      faceAdapter.notifyDataSetChanged();
    }
  }

  public boolean isDownMaskShown() {
    return downMaskShown;
  }

  public void onFaceSelected(String faceId, String hairId) {
    Logger2.log(TAG, "onFaceSelected : " + faceId + ", " + hairId);
    // Stores the choice, refreshes every row, then updates the Unity character and equips the
    // accessories listed for hairId.
    ServiceLocator.from(getActivity()).avatarManager.setFaceSelection(faceId, hairId);
    faceAdapter.notifyDataSetChanged();
    changeCharacterFace(faceId);
    AndroidToUnity.equipAccessories(faceId, ServiceLocator.from(getActivity()).avatarManager.listAccessories(hairId));
  }

  public void changeCharacterFace(String faceId) {
    AndroidToUnity.changeCharacterFace(faceId, ServiceLocator.from(getActivity()).avatarManager.getFaceSelection(avatarName));
  }

  public void openFaceCamera(String faceId) {
    // Request code 4300 routes the result back to onActivityResult.
    startActivityForResult(new Intent(getActivity(), FaceCameraActivity.class)
                               .putExtra("avatar", avatarName)
                               .putExtra("face_id", faceId),
                           4300);
  }

  public void openAccessory(String faceId) {
    Bundle args = new Bundle();
    args.putString("avatar", avatarName);
    args.putString("face_id", faceId);
    // Hands the avatar and face to the accessory page.
    AccessoryPage.showAccessoryPage(this, args);
  }

  public static void show(LayerFragment fragment, Bundle args) {
    // A null args becomes an empty Bundle, because onCreate and onViewCreated read the arguments
    // without null checks; request code 1001.
    fragment.startFragmentForResult(new AnimationPage(), 1001, Optional.fromNullable(args).or(new Bundle()));
  }

}
