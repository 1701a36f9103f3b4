/*
 * Shows one avatar's installed accessory packages as tabs over a projector view that hosts the
 * shared Unity view. From here the user equips accessories or opens the market or the package
 * manager. onCreate reads the avatar and face ids from the arguments, and onFragmentResume
 * attaches the Unity view and enters photo mode. onBackPressed leaves photo mode asynchronously,
 * and the view is detached and the fragment finished only in the callback. A receiver, live from
 * onStart to onStop, rebuilds the tabs when packages change and passes equipped items on for the
 * matching avatar.
 */
package com.talrato.moment.ui.studio.accessory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;

import butterknife.BindView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.framework.unity.AndroidToUnity;
import com.talrato.moment.framework.unity.TalratoUnityActivity;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.PageTracker;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.sticker.ManageStickerPackagePage;
import com.talrato.moment.ui.sticker.StickerPackageTabPage;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.ui.studio.MainPage;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.ProjectorView;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class AccessoryPage extends StickerPackageTabPage {

    @BindView(R.id.projector_view)
    ProjectorView mProjectorView;

    @BindView(R.id.display_mask)
    View mDisplayMask;

    @BindView(R.id.button_market)
    ImageButton mMarketButton;

    @BindView(R.id.market_indicate)
    ViewStub mMarketIndicateViewStub;
    /**
     * Inflated from the stub the first time queryPackages finds no package, and null until then;
     * later queries only switch its visibility.
     */
    private View marketIndicateView;

    /**
     * Registered in onStart and unregistered in onStop, so it reacts only while the fragment is
     * started.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can land while the fragment is detached; returning early keeps it from
            // rebuilding tabs then.
            if (!isAdded()) return;
            switch (intent.getAction()) {
                case "com.talrato.moment.ProductPurchased":
                case "com.talrato.moment.StickerPkgDownloaded":
                case "com.talrato.moment.StickerPkgDeleted":
                    rebuildTabs();
                    break;
                case "com.talrato.moment.UpdateEquippedItems": {
                    boolean onMainPage = intent.getBooleanExtra("main_page", false);
                    String avatarId = intent.getStringExtra("avatar");
                    // Applies only updates sent from the main page for this page's avatar. The
                    // intent's avatar is dereferenced, so an UpdateEquippedItems broadcast must
                    // carry an avatar extra.
                    if (onMainPage && avatarId.equals(AccessoryPage.this.avatarId)) {
                        updateStickers(intent.<Sticker>getParcelableArrayListExtra("data"));
                    }
                }
                break;
            }
        }
    };
    /**
     * Read from the avatar argument in onCreate, and used both to filter broadcasts and to fill
     * each sticker page's arguments.
     */
    public String avatarId;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        avatarId = getArguments().getString("avatar");
        String faceId = getArguments().getString("face_id");
        // Equips the face id under the right_RIGHT key through the avatars service; with no
        // face_id argument, null is passed.
        ServiceLocator.get(Talrato.appContext).avatars.equip("right_RIGHT", faceId);
    }

    @Override
    protected void setContentView2(ViewGroup container, Bundle savedState) {
        inflateView(R.layout.accessory_page, container, false);
        mMarketButton.setOnClickListener(this::onMarketClick);
    }

    private void onMarketClick(View view) {
        Bundle args = new Bundle();
        args.putSerializable("category", StickerPackage.Category.ACCESSORY);
        // Request code 4401 marks the market's result, apart from 4400 for the package manager and
        // 1001 used by showAccessoryPage.
        startFragmentForResult(new AccessoryMarketPage(), 4401, args);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar().setTitle(R.string.accessory).setIconState(MaterialMenuDrawable.IconState.ARROW)
                .setNavigationClickListener(this::onNavigationIconClick).setBackgroundColor(getColorSafe(R.color.studio_primary));

        PageTracker.of(MainPage.TAG).pause();
        // 進入accessory page 時 ,把unity view 取出來用
        ((TalratoUnityActivity) getActivity()).attachUnityView((ViewGroup) mProjectorView.getBindingView());
        // The display mask stays visible until Unity reports the photo page entered; then
        // onEnteredPhotoPage hides it.
        AndroidToUnity.enterPhotoPage(this::onEnteredPhotoPage);

        AndroidToUnity.playPhotoAnimation(String.valueOf("1"));
    }

    private void onNavigationIconClick(View view) {
        onBackPressed();
    }

    private void onEnteredPhotoPage(Void v) {
        mDisplayMask.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // These four actions match the cases in onReceive, so a new action must be added in both
        // places.
        registerReceiver(updateReceiver,
                "com.talrato.moment.UpdateEquippedItems",
                "com.talrato.moment.ProductPurchased",
                "com.talrato.moment.StickerPkgDownloaded",
                "com.talrato.moment.StickerPkgDeleted"
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Once detached, the page falls back to the default back handling instead of starting the
        // Unity exit.
        if (!isAdded()) return super.onBackPressed();
        getToolbar().setAppBarVisible(false);
        // The mask covers the Unity view while it leaves photo mode, and returning true holds the
        // back press until onLeftPhotoPage finishes the fragment.
        mDisplayMask.setVisibility(View.VISIBLE);
        AndroidToUnity.leavePhotoPage(this::onLeftPhotoPage);
        return true;
    }

    /**
     * Runs when Unity confirms leaving; the isAdded check guards the activity cast and toolbar
     * access once the fragment is detached.
     */
    private void onLeftPhotoPage(Void v) {
        // 離開 accessory page 前  detach ,把即將 dead page view tree 裡面的unity view 拿出來
        if (isAdded()) {
            ((TalratoUnityActivity) getActivity()).detachUnityView();
            getToolbar().setAppBarVisible(true);
        }
        // Runs whether or not the page is still added, so each completed leave reports RESULT_OK.
        finishFragment(Activity.RESULT_OK);
    }

    @Override
    public void onLayoutRotated(boolean isOrientationChanged) {
        super.onLayoutRotated(isOrientationChanged);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mProjectorView.getLayoutParams();
        // dpToPx(200) is negated, so if it yields 400 px the projector's top margin becomes -400,
        // pulling it up while the other margins are kept.
        int marginTop = -ScreenUtil.dpToPx(200.0F);
        layoutParams.setMargins(layoutParams.leftMargin, marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
    }

    public static void showAccessoryPage(LayerFragment fragment, Bundle args) {
        AccessoryPage page = new AccessoryPage();
        // A null bundle becomes an empty one, so getArguments is non-null; without an avatar
        // argument, avatarId is then null.
        fragment.startFragmentForResult(page, 1001, Optional.fromNullable(args).or(new Bundle()));
    }

    @Override
    public List<StickerPackage> queryPackages() {
        List<StickerPackage> packages = Pipeline.of(ServiceLocator.get(getContext()).stickerPackages.getInstalledPackages(StickerPackage.Category.ACCESSORY)).collect(Collectors.toList());

        if (packages.isEmpty() && marketIndicateView == null) {
            // A ViewStub can inflate only once, since it removes itself from its parent, which is
            // why the null check guards this call.
            marketIndicateView = mMarketIndicateViewStub.inflate();
        }
        if (marketIndicateView != null) {
            marketIndicateView.setVisibility(packages.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (!packages.isEmpty()) {
            // The settings entry is added only when real packages exist; for example, two
            // installed packages give three tabs, and none gives an empty list and the visible
            // hint.
            packages.add(StickerPackage.SETTINGS_PACKAGE);
        }
        return packages;
    }

    @Override
    protected boolean isPackageLocked(StickerPackage sp) {
        // The settings entry opens the package manager instead of a sticker page
        if (StickerPackage.SETTINGS_PACKAGE.equals(sp)) {
            Bundle args = new Bundle();
            args.putSerializable("category", StickerPackage.Category.ACCESSORY);
            startFragmentForResult(new ManageStickerPackagePage(), 4400, args);
            return true;
        }

        // Every package other than the settings entry counts as unlocked.
        return false;
    }

    @Override
    protected StickerPage createPage(StickerPackage sp) {
        // The equipped items are copied into an ArrayList because putParcelableArrayList needs
        // one; each AccessoryStickerPage then filters them down to its own package.
        ArrayList<Sticker> items = new ArrayList<>(ServiceLocator.get(getContext()).avatars.getEquippedItems(avatarId));
        Bundle args = new Bundle();
        args.putString("avatar", avatarId);
        args.putParcelableArrayList("stickers", items);
        return StickerPage.createInstance(sp, StickerPackage.Category.ACCESSORY, true, AccessoryStickerPage.class, args);
    }

}
