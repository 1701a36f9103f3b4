/*
 * Runs the avatar dressing screen, where the user tries skin colours and accessories on an avatar
 * drawn in an embedded Unity view, buys unowned items and saves the result. loadContent waits for
 * two fetches through a two-count Countdown, then loadWardrobe waits for the accessory catalog,
 * builds the category tabs, takes a snapshot of the starting skin colour and worn accessories,
 * checks the needed files and starts Unity before revealing the avatar. Accessory taps download
 * and then attach, buy or detach items. The broadcast receiver keeps currentAccessories in step
 * with the manager's wearing list and recomputes the cart and the save state. Back press restores
 * the snapshot, while save uploads the new look, exports the avatar and closes.
 */
package com.talrato.moment.ui.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.AvatarApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.reward.RedeemResult;
import com.talrato.moment.service.avatar.Accessory;
import com.talrato.moment.service.avatar.AccessoryManager;
import com.talrato.moment.service.avatar.AvatarExporter;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.store.PurchasePointsFragment;
import com.talrato.moment.unity.applinks.UnityBridge;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.talrato.moment.widget.dialog.TutorialDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.common.collect.Sets;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Receives accessory taps through onClickAccessory as an
 * AccessoryAdapter.OnAccessoryClickListener.
 */
public class AvatarWardrobePage extends LayerFragment implements AccessoryAdapter.OnAccessoryClickListener {

    private static final String TAG = "AvatarWardrobePage";

    /**
     * Opens the wardrobe with no tab or item focused.
     */
    public static void open(LayerFragment fragment) {
        openFocused(fragment, null);
    }

    /**
     * Returns without opening anything when the network check fails. Otherwise the accessory's
     * category and id are passed as arguments, so setupTabs can select that tab and createTab can
     * give its fragment the id.
     */
    public static void openFocused(LayerFragment fragment, String focusedAccessoryId) {
        if (!NetworkUtils.checkNetwork(fragment.getContext())) {
            return;
        }

        Bundle args = new Bundle();
        // Focus arguments are added only when an id is given and its accessory has a non-empty
        // category. An accessory with an empty category opens the page with default tab selection.
        if (!TextUtils.isEmpty(focusedAccessoryId)) {
            Accessory accessory = AccessoryManager.getInstance(fragment.getContext()).findAccessoryById(focusedAccessoryId);
            if (!TextUtils.isEmpty(accessory.category)) {
                args.putString("focused_category", accessory.category);
                args.putString("focused_id", focusedAccessoryId);
            }
        }
        fragment.startFragment(new AvatarWardrobePage(), args);
    }

    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.tablayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.iv_mask)
    ImageView maskView;
    @BindView(R.id.unity_view)
    ViewGroup unityView;
    @BindView(R.id.seekbar_skin_color)
    SkinColorSeekBar skinColorSeekBar;
    @BindView(R.id.tv_save)
    TextView saveTextView;
    @BindView(R.id.shopping_cart)
    ViewGroup shoppingCartView;
    @BindView(R.id.tv_shopping_cart)
    TextView shoppingCartTextView;
    @BindView(R.id.button_camera)
    View cameraButton;
    @BindView(R.id.iv_cancel)
    ImageView cancelImageView;
    @BindView(R.id.tv_my_points)
    TextView myPointsTextView;
    /**
     * Created on the first openShoppingCart and reused, so its attach listener is registered only
     * once.
     */
    private ShoppingCartView cartView;

    /**
     * Snapshot of the worn accessories taken when the wardrobe loads. isAccessoryChanged compares
     * against it, and handleBackPress restores it.
     */
    private final List<String> originalAccessories = Lists.newArrayList();
    /**
     * Mirror of the manager's wearing list, replaced whenever ev_acc_wearing_updated arrives.
     */
    private final List<String> currentAccessories = Lists.newArrayList();
    /**
     * Worn ids the user has not received, recomputed by refreshShoppingCart. It is cleared and
     * refilled in place because the same list object is handed to cartView.setItems.
     */
    private List<String> unpurchasedItems = Lists.newArrayList();

    private TutorialDialog hintDialog;
    /**
     * Set once Unity has started. Until then, accessory taps are ignored, the mask stays up and
     * photo results are not sent to the avatar.
     */
    private boolean wardrobeReady;
    /**
     * Skin colour id captured at load. It is compared with the manager's current id to detect a
     * change, and it is parsed as an int to place the seek bar.
     */
    private String skinColor;
    /**
     * Photo returned by the camera page. A non-null value counts as a face change for the save
     * button and triggers a face upload on save.
     */
    private File photoFile;
    private String photoSource;
    /**
     * Accessory from the latest try-on tap. Download callbacks for any other accessory are dropped
     * in onTryOnResult.
     */
    private Accessory pendingAccessory;

    @SuppressLint("ClickableViewAccessibility")
    private final View.OnTouchListener touchListener = (v, event) -> onUnityPlayerTouch(v, event);

    /**
     * Collapses the skin colour bar when a touch on the Unity player ends. It returns false so the
     * player still receives the event.
     */
    private boolean onUnityPlayerTouch(View v, MotionEvent event) {
        if (isAdded() && event.getAction() == MotionEvent.ACTION_UP) {
            skinColorSeekBar.collapse();
        }
        return false;
    }

    @Override

    public int getLayoutResId() {
        return R.layout.avatar_wardrobe_page;
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("Profile_AvatarWardrobe");
        // Offsets the container below the status bar, then attaches the shared Unity view, which
        // is released again in onDestroyFragment.
        ViewUtils.applyStatusBarOffset(container, true);
        ((TalratoActivity) getActivity()).attachUnityView(unityView);
        cameraButton.setOnClickListener(this::onAddPhotoClicked);
        ((ViewGroup) myPointsTextView.getParent()).setOnClickListener(this::onMyPointsClicked);
        cancelImageView.setOnClickListener(this::onCancelClicked);
        saveTextView.setOnClickListener(ViewUtils.createClickListener(this::onSaveClicked));
        // The save and cart buttons start hidden, and refreshShoppingCart later shows exactly one
        // of them. The seek bar appears only in refreshWardrobe.
        saveTextView.setVisibility(View.GONE);
        shoppingCartView.setVisibility(View.GONE);
        shoppingCartView.setOnClickListener(ViewUtils.createClickListener(this::openShoppingCart));
        skinColorSeekBar.setVisibility(View.GONE);
        skinColorSeekBar.setOnProgressChangeListener(this::onSkinColorChanged);
        updateMyPoints();
        // Listens for download progress, wearing changes, reward changes and gift rewards. The
        // matching unregister is in onDestroyFragment.
        registerReceiver(accessoryReceiver, "ev_acc_download_progress", "ev_acc_wearing_updated", "com.talrato.moment.UserRewardsChanged", "com.talrato.moment.GiftRewardsReceived");
    }

    private void onAddPhotoClicked(View v) {
        addPhoto();
    }

    private void onMyPointsClicked(View v) {
        AnalyticsHelper.logEvent("AvatarWardrobe", "MyPoints");
        PurchasePointsFragment.prepareFragment(this);
    }

    private void onCancelClicked(View v) {
        handleBackPress();
    }

    private void onSkinColorChanged(int progress) {
        // Uses the seek bar progress, as a decimal string, as the id to select, then re-evaluates
        // whether saving is enabled.
        AccessoryManager.getInstance(getContext()).selectAccessory(String.valueOf(progress));
        refreshSaveButton();
    }

    @Override
    public void onFragmentVisible2() {
        super.onFragmentVisible2();
        // Hides the mask 100 ms after becoming visible, but only once the avatar is ready, so an
        // unloaded view is never uncovered.
        if (wardrobeReady) {
            postToHandlerDelayed(this::hideMask, 100L);
        }

        ((TalratoActivity) getActivity()).getUnityPlayer().setOnTouchListener(touchListener);
        UnityBridge.resume();
    }

    private void hideMask() {
        maskView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
        // Covers the Unity view and detaches the touch listener while another page is on top.
        maskView.setVisibility(View.VISIBLE);

        ((TalratoActivity) getActivity()).getUnityPlayer().setOnTouchListener(null);
        UnityBridge.pause();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        toolbar.showBackIcon();
    }

    @Override
    public void onDestroyFragment(View view) {
        super.onDestroyFragment(view);
        unregisterReceiver(accessoryReceiver);
        ((TalratoActivity) getActivity()).releaseUnityView();
    }

    @Override
    protected void loadContent() {
        // The Countdown starts at 2 and runs scheduleLoad only after both the settings fetch and
        // the received-items fetch have delivered a result.
        LoadingDialog.show(getContext(), R.string.downloading, 0);
        Countdown c = new Countdown(2).setCallback(this::scheduleLoad);

        ResponseHandler<Object> h = new ResponseHandler<Object>() {
            @Override
            public void onResult(Object v) {
                // Shared by both fetches: each result counts down once.
                c.countDown();
            }
        };

        ServiceManager.getInstance(getContext()).settings.fetch().then(h);
        AccessoryManager.getInstance(getContext()).fetchReceived().then(h);
    }

    private void scheduleLoad() {
        // The countdown can finish on a network callback thread, so loading is moved onto the UI
        // thread.
        runOnUiThread(this::loadWardrobe);
    }

    @Override
    public boolean handleBackPress() {
        // An open cart is closed first and consumes the back press. Only a second press leaves the
        // page.
        if (isShoppingCartShown()) {
            cartView.detach();
            return true;
        }
        // Rolls back any unsaved skin colour and accessory changes before leaving. For example,
        // starting with [a, b] and now wearing [a, c] restores [a, b].
        if (isSkinColorChanged()) {
            AccessoryManager.getInstance(getContext()).setCurrentId(skinColor);
        }
        if (isAccessoryChanged()) {
            AccessoryManager.getInstance(getContext()).setWearingAccessories(originalAccessories, false);
        }
        return super.handleBackPress();
    }

    @Override
    public void finish2() {
        // Covers the view and stops Unity rendering before the page closes, so the next screen
        // does not show the avatar.
        maskView.setVisibility(View.VISIBLE);
        UnityBridge.disableRendering();
        super.finish2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the mask after resuming only if this fragment is the resumed one and the avatar is
        // ready.
        if (isFragmentResumed() && wardrobeReady) {
            postToHandlerDelayed(this::hideMaskOnResume, 100L);
        }
    }

    private void hideMaskOnResume() {
        maskView.setVisibility(View.INVISIBLE);
    }


    @Override
    public void onPause() {
        super.onPause();
        maskView.setVisibility(View.VISIBLE);
        // Also closes the camera hint so it does not remain over another screen.
        dismissCameraHint();
    }

    private void loadWardrobe() {
        final AccessoryManager am = AccessoryManager.getInstance(getContext());
        // Waits for the accessory catalog before building tabs and reading the wearing state.
        am.whenLoaded(o -> applyAccessoryState(am, o));
    }

    private void applyAccessoryState(AccessoryManager am, ListMultimap catalog) {
        // Tabs are built before the snapshot is taken. The snapshot must come before
        // checkNecessaryFiles, because showWardrobe and the change checks read skinColor and the
        // accessory lists.
        setupTabs(catalog);
        setLoadCompleted(true);

        skinColor = AccessoryManager.getInstance(getContext()).getCurrentId();
        Collection<String> accessories = AccessoryManager.getInstance(getContext()).getWearingAccessories();
        // An empty wearing list is treated as the default set, so the snapshot and the current
        // list both start from the defaults.
        if (accessories.isEmpty()) {
            accessories.addAll(AccessoryManager.DEFAULT_ACCESSORIES);
        }
        originalAccessories.addAll(accessories);
        currentAccessories.addAll(accessories);
        Logger.debug(TAG, "original { skin_color: " + skinColor + ", accessories: " + originalAccessories + " }");

        // True means the avatar files are present. Unity is then started and showWardrobe runs
        // once it is ready. False shows the offline state instead.
        am.checkNecessaryFiles(result -> onAvatarReady(result));
    }

    private void onAvatarReady(Boolean result) {
        if (result) {
            UnityBridge.initiate(getContext(), () -> showWardrobe());
        } else {
            runOnUiThread(this::showNoNetwork);
        }
    }

    private void showWardrobe() {
        wardrobeReady = true;
        LoadingDialog.dismiss();
        // Waits 200 ms after Unity is ready before uncovering the avatar and showing the cart,
        // save button, hints and tutorial.
        postToHandlerDelayed(this::refreshWardrobe, 200L);
    }

    private void refreshWardrobe() {
        refreshShoppingCart();
        refreshSaveButton();
        skinColorSeekBar.setVisibility(View.VISIBLE);
        // skinColor must be a decimal integer string here, since Integer.parseInt throws on
        // anything else.
        skinColorSeekBar.setProgress(Integer.parseInt(skinColor));
        maskView.setVisibility(View.INVISIBLE);
        // The camera hint is shown only when the camera button is actually on screen, because its
        // position is read from the button's visible rect.
        if (cameraButton.isShown()) {
            showCameraHint();
        }
        showTutorial();
    }

    private void showNoNetwork() {
        LoadingDialog.dismiss();
        ToastUtils.showNoNetworkError(getContext());
        // Leaves the mask visible, showing an offline avatar image in place of the Unity view.
        maskView.setImageResource(R.drawable.no_net_avatar);
    }

    private boolean isSkinColorChanged() {
        // Compares the load-time skin colour with the manager's current id. The seek bar changes
        // the current id, and back press resets it.
        return !skinColor.equals(AccessoryManager.getInstance(getContext()).getCurrentId());
    }

    private boolean isAccessoryChanged() {
        // Compares the two lists as sets, ignoring order and repeats. [a, b] against [b, a] counts
        // as unchanged, while [a, b] against [a, c] counts as changed.
        return !originalAccessories.containsAll(currentAccessories) || !currentAccessories.containsAll(originalAccessories);
    }

    private void updateMyPoints() {
        myPointsTextView.setText(TextDecorator.formatLong(AccountStore.getRewards().availablePoints));
    }

    private void refreshShoppingCart() {
        // Builds the unpurchased list from the worn ids missing from the received ids. For
        // example, wearing [hat, shirt, shoes] with {shirt} received gives [hat, shoes] and a
        // badge of 2.
        Collection<String> owned = AccessoryManager.getInstance(getContext()).getReceivedIds();
        unpurchasedItems.clear();
        unpurchasedItems.addAll(Stream.fromList(currentAccessories)
                .filter(id -> isUnpurchased(owned, id))
                .collect(Collectors.toList()));

        boolean enabled = !unpurchasedItems.isEmpty();
        shoppingCartTextView.setText(String.valueOf(unpurchasedItems.size()));
        // Shows either the cart button or the save button, never both. While the cart panel is
        // open, both are hidden.
        shoppingCartView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        saveTextView.setVisibility(enabled ? View.GONE : View.VISIBLE);
        if (isShoppingCartShown()) {
            shoppingCartView.setVisibility(View.GONE);
            saveTextView.setVisibility(View.GONE);
        }
        Logger.debug(TAG, "invalidateShoppingCartView { unpurchased_items: " + unpurchasedItems + ", shopping_cart: " + isShoppingCartShown() + " }");
    }

    private static boolean isUnpurchased(Collection<String> owned, String id) {
        return !owned.contains(id);
    }

    private void refreshSaveButton() {
        final boolean skinColorChanged = isSkinColorChanged();
        final boolean accessoryChanged = isAccessoryChanged();
        final boolean faceChanged = photoFile != null;
        final boolean hasUnpurchased = !unpurchasedItems.isEmpty();
        // Saving is enabled only when nothing worn is unpurchased and at least one of skin colour,
        // accessories or face differs from the start. The selected state doubles as the enabled
        // flag that onSaveClicked reads.
        final boolean enabled = !hasUnpurchased && (accessoryChanged || faceChanged || skinColorChanged);

        saveTextView.setSelected(enabled);
        Logger.debug(TAG, "invalidateSaveTextView { skinColorChanged: " + skinColorChanged + ", accessoryChanged: " + accessoryChanged + ", faceChanged: " + faceChanged + ", hasUnpurchased: " + hasUnpurchased + ", isEnabled: " + enabled + " }");
    }

    private void onSaveClicked() {
        AnalyticsHelper.logEvent("AvatarWardrobe", "Save");
        // Unpaid items block saving with an explanatory dialog. Otherwise saving runs only when
        // enabled and online.
        if (!unpurchasedItems.isEmpty()) {
            AnalyticsHelper.logEvent("AvatarWardrobe", "UnpurchaseError");
            confirmUnpurchasedSave();
        } else if (saveTextView.isSelected() && NetworkUtils.checkNetwork(getContext())) {
            saveAvatar();
        }
    }

    private void addPhoto() {
        AnalyticsHelper.logEvent("AvatarWardrobe", "AddPhoto");
        // Requests the camera permission with a rationale, then opens the camera page if it is
        // granted. The photo comes back through onResultReceived.
        new PermissionRequest.Builder(getActivity())
                .add("android.permission.CAMERA", R.string.permission_camera_rationale)
                .request(permissions -> onPermissionResult(permissions));
    }

    private void onPermissionResult(PermissionRequest.PermissionResult[] result) {
        // Opens the camera page once, at the first granted camera entry in the results.
        for (PermissionRequest.PermissionResult permission : result) {
            if (permission.name.equals("android.permission.CAMERA") && permission.granted) {
                AvatarCameraPage.open(this);
                break;
            }
        }
    }

    private void saveAvatar() {
        LoadingDialog.show(getContext(), R.string.saving, 30);

        final AccessoryManager am = AccessoryManager.getInstance(getContext());

        // 1. Upload new face if it's selected.
        if (photoFile != null) {
            // Logs whether the photo came from the camera or another provider before queuing the
            // face upload.
            AnalyticsHelper.logEvent("AvatarWardrobe", "camera".equals(photoSource) ? "TakePhotoSuccess" : "UploadSuccess");
            am.uploadFace(photoFile);
        }

        // Copies the wearing list once, so the request and the history update use the same ids.
        final List<String> wearing = Lists.newArrayList(am.getWearingAccessories());

        // 2. Set new avatar style and apply. Once success, export the avatar.
        AvatarApi.setAvatarAccessories(wearing, am.getCurrentId())
                .then(new BooleanHandler() {
                    @Override
                    public void onResult(boolean result) {
                        // On success, each saved id is added to history and the avatar is
                        // exported. On failure, only the loading dialog is dismissed and the page
                        // stays open.
                        if (result) {
                            if (!wearing.isEmpty()) {
                                Stream.fromList(wearing).forEach(am::addToHistory);
                            }
                            AvatarExporter.getInstance(getContext()).exportCurrentUserAvatar(true, ur -> handleUploadResult(ur));
                        } else {
                            LoadingDialog.dismiss(false);
                        }
                    }

                    private void handleUploadResult(AccessoryManager.UploadResult r) {
                        LoadingDialog.dismiss();
                        // The page closes only after the export succeeds. A failed export shows a
                        // network error and keeps the page open.
                        if (r.success) {
                            runOnUiThread(() -> closeAfterSave());
                        } else {
                            ToastUtils.showNoNetworkError(getContext());
                        }
                    }

                    private void closeAfterSave() {
                        finish2();
                    }
                });
    }

    private boolean isShoppingCartShown() {
        // The cart counts as shown only while its view is attached to the window. That also covers
        // the case where it was never created.
        return cartView != null && cartView.isAttachedToWindow();
    }

    private void openShoppingCart() {
        AnalyticsHelper.logEvent("AvatarWardrobe", "ShoppingCart");
        // Fills the area below the top container, so the toolbar row stays visible over the cart.
        RelativeLayout.LayoutParams rll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rll.addRule(RelativeLayout.BELOW, R.id.container);

        if (cartView == null) {
            cartView = new ShoppingCartView(getContext());
            cartView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                skinColorSeekBar.setVisibility(View.GONE);
                cancelImageView.setImageResource(R.drawable.appbar_back);
                cancelImageView.setOnClickListener((e) -> removeCartView(view, e));
                shoppingCartView.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.INVISIBLE);
            }

            private void removeCartView(View view, View e) {
                // Removing the view from the root fires onViewDetachedFromWindow, which restores
                // the normal controls.
                getRootView().removeView(view);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // Restores the controls and the cancel behaviour. The cart or save button is
                // chosen from the current unpurchased list, which may have shrunk after a
                // purchase.
                skinColorSeekBar.setVisibility(View.VISIBLE);
                cancelImageView.setImageResource(R.drawable.cancel_button);
                cancelImageView.setOnClickListener(v -> handleCancelClick(v));
                cameraButton.setVisibility(View.VISIBLE);
                final boolean hasUnpurchased = !unpurchasedItems.isEmpty();
                shoppingCartView.setVisibility(hasUnpurchased ? View.VISIBLE : View.GONE);
                saveTextView.setVisibility(hasUnpurchased ? View.GONE : View.VISIBLE);
            }

            private void handleCancelClick(View v) {
                handleBackPress();
            }
        });
        }

        // Re-adds the cart on each open and gives it the live unpurchased list along with this
        // page, which it uses for purchases.
        getRootView().addView(cartView, rll);
        cartView.setItems(this, unpurchasedItems);
    }

    private void setupTabs(ListMultimap catalog) {
        final AccessoryManager am = AccessoryManager.getInstance(getContext());

        // The history tab comes first, followed by the catalog categories in key order. Tab index
        // i matches keys.get(i) in the loop below.
        List<String> keys = Lists.newArrayList();
        keys.add("history");
        keys.addAll(catalog.keySet());

        List<TabPagerAdapter.TabItem> tabItems = Stream.fromList(keys)
                .map(k -> createTab(am, catalog, k))
                .collect(Collectors.toList());

        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), tabItems));
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The history tab swaps its drawable, while category tabs switch to full opacity.
                // A visible badge on a category is cleared, and that category's new flag is reset.
                ImageView ico = tab.getCustomView().findViewById(R.id.icon);
                if (tab.getPosition() == 0) {
                    ico.setImageResource(R.drawable.acc_history_selected);
                } else {
                    ico.setAlpha(1F);
                    View badge = tab.getCustomView().findViewById(R.id.badge);
                    if (badge.getVisibility() == View.VISIBLE) {
                        badge.setVisibility(View.GONE);
                        am.setNew((String) tab.getTag(), false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The reverse of selection: history returns to its unselected drawable and
                // categories are dimmed to 40%.
                ImageView ico = tab.getCustomView().findViewById(R.id.icon);
                if (tab.getPosition() == 0) {
                    ico.setImageResource(R.drawable.acc_history_unselect);
                } else {
                    ico.setAlpha(0.4F);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        for (int i = 0, count = tabLayout.getTabCount(); i < count; ++i) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            final String key = keys.get(i);
            // The tag holds the category key, which badge clearing and focus selection read back.
            tab.setTag(key);

            final boolean isHistory = "history".equals(key);
            // Category icons are looked up by the drawable name "cate_" plus the key. History uses
            // the selected icon because it is the initially selected tab.
            final int icrId = isHistory ? R.drawable.acc_history_selected
                    : ViewUtils.getDrawableResId(getContext(), "cate_" + keys.get(i));

            View v = View.inflate(getContext(), R.layout.acc_tab_icon_badge, null);
            tab.setCustomView(v);
            ImageView ico = (ImageView) v.findViewById(R.id.icon);
            ico.setImageResource(icrId);
            ico.setAlpha(isHistory ? 1F : 0.4F);

            View badge = v.findViewById(R.id.badge);
            badge.setVisibility(am.isNew(key) ? View.VISIBLE : View.GONE);
        }

        // Selects the tab whose tag matches the focused category, deferred to the handler. If no
        // tab matches, nothing is selected.
        if (getArguments().containsKey("focused_category")) {
            final String focusCategory = getArguments().getString("focused_category");
            for (int i = 0, count = tabLayout.getTabCount(); i < count; ++i) {
                TabLayout.Tab t = tabLayout.getTabAt(i);
                if (focusCategory.equals(t.getTag())) {
                    postToHandler(t::select);
                    break;
                }
            }
        } else if (tabLayout.getTabCount() > 1) {
            // Select the first category tab after history by default.
            postToHandler(() -> selectSecondTab());
        }
    }

    private TabPagerAdapter.TabItem createTab(AccessoryManager am, ListMultimap catalog, String k) {
        // The history tab lists the accessories found for the history ids, and every other tab
        // lists its catalog entries. Only the focused category's fragment receives the focused id.
        Fragment f = AccessoryFragment.newInstance(k, "history".equals(k) ? am.findAccessories(am.getHistory()) : catalog.get(k));
        if (k.equals(getArguments().getString("focused_category"))) {
            Bundle args = new Bundle();
            args.putString("focused_id", getArguments().getString("focused_id", ""));
            f.setArguments(args);
        }
        return TabPagerAdapter.create(f);
    }

    private void selectSecondTab() {
        // Index 1 is the first category, since index 0 is history. The caller checks that at least
        // two tabs exist.
        tabLayout.getTabAt(1).select();
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Bundle resData) {
        super.onResultReceived(requestCode, resultCode, resData);
        // Only an OK result carries a photo. The path and provider are read from the result, and
        // the save button is re-evaluated.
        if (resultCode == Activity.RESULT_OK) {
            photoFile = new File(resData.getString("data"));
            photoSource = resData.getString("provider");
            refreshSaveButton();

            // The photo is sent to the avatar only once it is ready. Before that it is kept just
            // for saving.
            if (wardrobeReady) {
                AccessoryManager.getInstance(getContext()).sendFile(photoFile);
            }
        }
    }

    @Override
    public void onClickAccessory(final Accessory accessory) {
        Logger.debug(TAG, "onClickAccessory: " + accessory);

        // Taps before the avatar is ready are ignored.
        if (!wardrobeReady) {
            return;
        }

        final AccessoryManager am = AccessoryManager.getInstance(getContext());
        // A worn accessory is taken off at once. Any other accessory is recorded as pending,
        // downloaded, and handled in onTryOnResult.
        if (accessory.isWearing(getContext())) {
            am.detachAccessory(accessory);
        } else {
            pendingAccessory = accessory;
            am.downloadAccessory(accessory, i -> onTryOnResult(accessory, am, i));
            AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "TryOn", accessory.id);
        }
    }

    private void onTryOnResult(Accessory accessory, AccessoryManager am, Integer downloadResult) {
        // Drops stale or unusable results. For example, if the user taps A and then B, A's
        // download finishing later finds B pending and is ignored. Results are also dropped when
        // the page is detached or the cart is open.
        if (pendingAccessory != accessory || !isAdded() || isShoppingCartShown()) return;

        // 0 shows a network error and 1 continues. Any other value is ignored.
        switch (downloadResult) {
            case 0: // failed
                ToastUtils.showNoNetworkError(getContext());
                break;
            case 1: // succeeded
                // An unowned free item is redeemed before it is worn, on the UI thread. Other
                // items, including priced unowned ones, are attached directly; the priced ones
                // then appear in the cart.
                if (!accessory.isOwned(getContext()) && accessory.price == 0) {
                    runOnUiThread(() -> buyAccessory(accessory));
                } else {
                    am.attachAccessory(accessory);
                }
                break;
        }
    }

    private void buyAccessory(Accessory accessory) {
        // Redeems just this one accessory, without a completion callback.
        purchaseAccessories(Collections.singletonList(accessory), null);
    }

    void showInsufficientPointsDialog() {
        // Offers to open the points store, logging which of the two buttons is chosen.
        AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "SCPurchaseError", "View");

        RoundedAppDialog dialog = new RoundedAppDialog(getContext());
        dialog.setDescription(R.string.insufficient_points_to_purchase);
        dialog.setPositiveButton(R.string.sure, () -> openStoreFromDialog());
        dialog.setNegativeButton(R.string.no, () -> logInsufficientPointsNo());
        showDialog(dialog);
    }

    private void openStoreFromDialog() {
        AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "SCPurchaseError", "Sure");
        PurchasePointsFragment.prepareFragment(this);
    }

    private static void logInsufficientPointsNo() {
        AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "SCPurchaseError", "No");
    }

    private void confirmUnpurchasedSave() {
        // Explains that unpaid items block saving. The OK button only dismisses the dialog.
        showDialog(new AlertDialog.Builder(getContext())
                        .setMessage(R.string.save_unpurchased_items)
                        .setPositiveButton(R.string.ok, (dialog, id) -> dismissDialog(dialog, id))
                        .setCancelable(true)
                        .create());
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Redeems all the given ids in one request. Status 0 applies the purchases on the UI thread
     * and reports true. Any other status reports false, and a request failure only dismisses the
     * loading dialog without calling back.
     */
    void purchaseAccessories(final List<Accessory> accessories, final ValueConsumer<Boolean> callback) {
        LoadingDialog.show(getContext());
        final List<String> ids = Stream.fromList(accessories).map(AvatarWardrobePage::accessoryId).collect(Collectors.toList());
        final ServiceManager svc = ServiceManager.getInstance(getContext());
        svc.settings.redeem(ids).then(new ResponseHandler<RedeemResult>() {
            @Override
            public void onResult(RedeemResult result) {
                LoadingDialog.dismiss();
                if (result.status == 0) {
                    runOnUiThread(() -> finishPurchase(callback));
                } else {
                    runOnUiThread(() -> notifyCallback(callback));
                }
            }

            // After a purchase the cart and save button are recomputed, so bought items leave the
            // cart before the callback runs.
            private void finishPurchase(ValueConsumer f) {
                applyEachPurchased();
                refreshShoppingCart();
                refreshSaveButton();
                if (f != null) {
                    f.accept(true);
                }
            }

            private void notifyCallback(ValueConsumer f) {
                if (f != null) {
                    f.accept(false);
                }
            }

            @Override
            public void failWith(ResponseException e) {
                super.failWith(e);
                LoadingDialog.dismiss(false);
            }

            void applyEachPurchased() {
                Stream.fromList(accessories).forEach((accessory) -> applyPurchasedAccessory(accessory));
            }

            // Bought items already worn only need their tab fragments redrawn. Items not worn are
            // attached, which in turn triggers ev_acc_wearing_updated.
            private void applyPurchasedAccessory(Accessory accessory) {
                AnalyticsHelper.logEventWithLabel("AvatarWardrobe", "PurchaseSuccess", accessory.id);
                if (accessory.isWearing(getContext())) {
                    // notify the fragments to refresh the view
                    final TabPagerAdapter ta = (TabPagerAdapter) viewPager.getAdapter();
                    for (int i = 0, count = ta.getCount(); i < count; ++i) {
                        AccessoryFragment f = (AccessoryFragment) ta.getItem(i);
                        if (f != null && f.isAdded()) {
                            f.refreshAccessory(accessory);
                        }
                    }
                } else {
                    AccessoryManager.getInstance(getContext()).attachAccessory(accessory);
                }
            }
        });
    }

    private static String accessoryId(Accessory accessory) {
        return accessory.id;
    }

    private void notifyFragments(String id) {
        // Sends the id to every tab fragment, unlike download progress, which goes only to the
        // matching category.
        final TabPagerAdapter ta = (TabPagerAdapter) viewPager.getAdapter();
        for (int i = 0, count = ta.getCount(); i < count; ++i) {
            AccessoryFragment f = (AccessoryFragment) ta.getItem(i);
            if (f != null) f.wearAccessory(id);
        }
    }

    private final BroadcastReceiver accessoryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ev_acc_download_progress": {
                    // Notify the fragment with progress
                    String category = intent.getStringExtra("category");
                    final TabPagerAdapter ta = (TabPagerAdapter) viewPager.getAdapter();
                    for (int i = 0, count = ta.getCount(); i < count; ++i) {
                        AccessoryFragment f = (AccessoryFragment) ta.getItem(i);
                        if (f != null && f.type.equals(category)) {
                            f.wearAccessory(intent.getStringExtra("data"));
                            break;
                        }
                    }
                    break;
                }
                case "ev_acc_wearing_updated": {
                    // Notify the Wearing Accessory
                    Collection<String> wearing = AccessoryManager.getInstance(getContext()).getWearingAccessories();
                    // `removed` ends up holding the ids found in both lists. The union minus those
                    // ids gives the ids that changed. For example, current [a, b] and wearing [b,
                    // c] give removed [b] and modified {a, c}.
                    List<String> removed = Lists.newArrayList(currentAccessories);
                    removed.retainAll(wearing);

                    Set<String> modified = Sets.newHashSet(currentAccessories);
                    modified.addAll(wearing);
                    modified.removeAll(removed);
                    currentAccessories.clear();
                    currentAccessories.addAll(wearing);

                    // Every item taken off or put on is forwarded to all fragments, then the cart
                    // and save state are recomputed from the new list.
                    Stream.fromIterable(modified).forEach(id -> forwardToFragments(id));

                    refreshShoppingCart();
                    refreshSaveButton();
                    break;
                }
                case "com.talrato.moment.UserRewardsChanged":
                    // Refreshes the points label from the account store.
                    updateMyPoints();
                    break;
                case "com.talrato.moment.GiftRewardsReceived":
                    // Forwards the gifted id from the data extra to all fragments.
                    notifyFragments(intent.getStringExtra("data"));
                    break;
            }
        }

        private void forwardToFragments(String id) {
            notifyFragments(id);
        }
    };

    private void showCameraHint() {
        // Returns early when consumeTutorial returns false.
        if (!MiscPrefs.getInstance(getContext()).consumeTutorial("avatar_camera_hint")) {
            return;
        }

        Rect r = new Rect();
        cameraButton.getGlobalVisibleRect(r);
        // Shrinks the button rect by 2 dp on each side and shifts it up by the status bar height
        // before using it as the highlight target.
        r.left += ViewUtils.dpToPixels(2F);
        r.right -= ViewUtils.dpToPixels(2F);
        r.top = r.top - ViewUtils.getStatusBarHeight() + ViewUtils.dpToPixels(2F);
        r.bottom = r.bottom - ViewUtils.getStatusBarHeight() - ViewUtils.dpToPixels(2F);

        hintDialog = TutorialDialog.create(getContext());
        hintDialog.reset().setHighlightType(R.string.avatar_accessory_hint).setTipGravity(4099)
                .setOffset(22)
                .showTargetAbove(r, r, 19)
                .setClickThrough(false)
                .playEnterAnimation(R.anim.fade_in)
                .setMaskClickListener(v -> onHintMaskClick(v))
                .makeVisible().show();
    }

    private void onHintMaskClick(View v) {
        dismissCameraHint();
    }

    /**
     * Clears the reference after dismissing, so repeated calls from onPause or the mask click do
     * nothing.
     */
    private void dismissCameraHint() {
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
            hintDialog = null;
        }
    }

    private void showTutorial() {
        // Returns unless the settings call for the avatar tutorial. Dismissing the dialog marks it
        // as shown.
        if (!ServiceManager.getInstance(getContext()).settings.shouldShowAvatarTutorial()) {
            return;
        }

        // Applies the spans from tutorialSpans to the "100" target in the tutorial text.
        CharSequence message = TextDecorator.applySpans(getString(R.string.profile_avatar_tutorial), s -> tutorialSpans(s), Collections.singletonList("100"));
        RoundedAppDialog dialog = new RoundedAppDialog(getContext());
        dialog.setDescription(message);
        dialog.setNegativeButton(R.string.ok);
        dialog.setOnDismissListener(di -> onTutorialDismissed(di));

        // Reduces the top padding of the description's parent to 8 dp and inserts an 80 dp coin
        // image just above the description.
        ViewGroup container = (ViewGroup) dialog.descriptionTextView.getParent();
        container.setPadding(container.getPaddingLeft(), ViewUtils.dpToPixels(8), container.getPaddingRight(), container.getPaddingBottom());

        ImageView iv = new ImageView(getContext());
        iv.setImageResource(R.drawable.talrato_coin_level1);
        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPixels(80), ViewUtils.dpToPixels(80)));
        container.addView(iv, container.indexOfChild(dialog.descriptionTextView));
        ViewUtils.setMargins(iv, 0, 0, 0, ViewUtils.dpToPixels(8));

        showDialog(dialog);
    }

    private static List tutorialSpans(Object s) {
        // Builds new bold and colour span objects on each call and ignores its argument.
        return Arrays.asList(new StyleSpan(Typeface.BOLD), new ForegroundColorSpan(Color.parseColor("#f5a623")));
    }

    private void onTutorialDismissed(DialogInterface di) {
        ServiceManager.getInstance(getContext()).settings.markAvatarTutorialShown();
    }
}
