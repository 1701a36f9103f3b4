/*
 * Extends the sticker package page for the market. When the package category is animation, it adds
 * the package info views, a coin balance and a preview video; the video plays the first sticker
 * once package info arrives, and then each sticker the user selects. A receiver registered from
 * onAttach to onDetach reacts to broadcasts. On a purchase it marks the shown package purchased
 * and starts a download if the package still needs retrieval; on a credit change it refreshes the
 * coin count. playVideo shows the placeholder and progress bar, and the rendering listener hides
 * them again.
 */
package com.talrato.moment.ui.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrato.moment.R;
import com.talrato.moment.base.Broadcasts;
import com.talrato.moment.base.Logger2;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.model.Sticker;
import com.talrato.moment.model.StickerPackage;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.sticker.StickerPage;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.util.StringUtils;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.VideoTextureView;

import java.util.List;

public class MarketStickerPage extends StickerPage {
    public static final String logTag = MarketStickerPage.class.getSimpleName();

    private boolean isAnimationCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Worked out once after super.onCreate, so the view, info and selection steps all branch
        // on the same value.
        isAnimationCategory = StickerPackage.Category.ANIMATION.equals(category);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (isAnimationCategory) {
            inflatePackageInfo(view);
            // Shows the session's credits right away; later changes arrive through the
            // UpdateUserCredits broadcast.
            showCoins((int) UserSession.credits);

            videoView.setOnRenderingListener(this::initVideoRendering);
        }
        return view;
    }

    // once the preview renders, the placeholder and progress bar are hidden
    private void initVideoRendering(VideoTextureView videoView) {
        // Posts the work to the UI thread, because view visibility has to be changed there.
        runOnUiThread(this::hideProgress);
    }

    final void hideProgress() {
        videoPlaceholder.setVisibility(View.GONE);
        previewProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        getToolbar().setTitle(stickerPackage.info.title).setIconState(MaterialMenuDrawable.IconState.ARROW).setOnNavigationClickListener(this::onNavigationClick);
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registering here and unregistering in onDetach keeps the receiver alive only while the
        // fragment is attached.
        Broadcasts.register(getContext(), this.purchaseReceiver, "com.talrato.moment.ProductPurchased", "com.talrato.moment.UpdateUserCredits");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Broadcasts.unregister(getContext(), this.purchaseReceiver);
    }

    private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isAdded() lets broadcasts through only while the fragment is added, because the
            // handlers use getContext() and the views.
            if (isAdded()) switch (intent.getAction()) {
                case "com.talrato.moment.ProductPurchased":
                    StickerPackage purchased = intent.getParcelableExtra("data");
                    Logger2.debug(logTag, "ACTION_PRODUCT_PURCHASED @ " + Integer.toHexString(purchased.hashCode()) + " : " + purchased);
                    // Compares ids, because the parcelled extra is a separate object from the
                    // shown package, as the two logged hash codes show.
                    if (stickerPackage.id.equals(purchased.id)) {
                        Logger2.debug(logTag, "ACTION_PRODUCT_PURCHASED (found) @ " + Integer.toHexString(stickerPackage.hashCode()) + ": " + stickerPackage);
                        stickerPackage.purchased = true;
                        invalidateStatus(stickerPackage);
                        if (stickerPackage.needsRetrieval()) {
                            // The download is started with the purchased package from the
                            // broadcast, not the shown one.
                            ServiceLocator.getInstance(getContext()).stickerStore.download(purchased);
                        }
                    }
                    break;
                case "com.talrato.moment.UpdateUserCredits":
                    showCoins((int) intent.getLongExtra("data", 0));
                    break;
            }
        }
    };

    @Override
    protected int getColumnCount() {
        // Trace: with showSwitch set, the base count is used. Otherwise a screen that is not large
        // gets 2 columns, a large medium screen 4, and any other large screen 6.
        return showSwitch ? super.getColumnCount() : !ScreenUtil.isLargeScreen() ? 2 : ScreenUtil.isMediumScreen() ? 4 : 6;
    }

    @Override
    protected void updatePackageInfo(StickerPackage packageInfo, final boolean refreshList) {
        super.updatePackageInfo(packageInfo, refreshList);

        Logger2.debug(logTag, "::: onStickerInfoReady ::: " + stickerPackage.id + ", " + refreshList);
        // Fills the info views and starts a preview only when the list is refreshed on an
        // animation page.
        if (refreshList && isAnimationCategory) {
            titleView.setText(packageInfo.info.title);
            creatorNameView.setText(packageInfo.creator.name);
            priceView.setText(String.valueOf(packageInfo.info.price));

            List<Sticker> stickers = ServiceLocator.getInstance(getContext()).stickerStore.getStickers(packageInfo);
            // An empty sticker list plays no preview, so the placeholder stays as it was.
            if (!stickers.isEmpty()) {
                playVideo(stickers.get(0).getPreviewUrl(packageInfo));
            }
        }
    }

    @Override
    public void onStickerSelected(Sticker sticker) {
        if (isAnimationCategory) playVideo(sticker.getPreviewUrl(stickerPackage));
    }

    private void showCoins(int value) {
        // Does nothing while coinsView is null. Otherwise the formatted number goes into the
        // my_coins string.
        if (coinsView != null) coinsView.setText(getString(R.string.my_coins, StringUtils.formatNumber(value)));
    }

    private void playVideo(String url) {
        videoPlaceholder.setVisibility(View.VISIBLE);
        previewProgressBar.setVisibility(View.VISIBLE);
        // Resetting first stops the previous preview before the new one loads. The placeholder and
        // progress bar stay visible until the rendering listener runs hideProgress.
        videoView.reset();
        videoView.setVideoURI(url);
    }
}
