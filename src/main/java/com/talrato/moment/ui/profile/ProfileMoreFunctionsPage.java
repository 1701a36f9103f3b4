/*
 * Shows the account menu, whose entries for inviting friends, saved collections, buying points,
 * insights and settings each open another page. open creates the page with a place list and starts
 * it for a result. After the settings page reports a change, handleBackPress returns RESULT_OK to
 * that opener. Each time the page becomes visible, updateBadges adds or detaches dot badges and a
 * safety alert icon based on preference and account state, and engineering mode adds one extra
 * row. Clicking an entry that carries a badge hides or detaches the badge and updates the stored
 * state behind it.
 */
package com.talrato.moment.ui.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.InsightsPage;
import com.talrato.moment.ui.engineering.EngineeringPage;
import com.talrato.moment.ui.invite.InviteFriendsFragment;
import com.talrato.moment.ui.profile.showroom.SavedCollectionsPage;
import com.talrato.moment.ui.store.PurchasePointsFragment;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.ViewUtils;

import java.util.List;

public class ProfileMoreFunctionsPage extends LayerFragment {
    /**
     * Request code under which open starts this page. The opener receives the RESULT_OK sent from
     * handleBackPress under this code.
     */
    public static final int requestCode5 = IdGenerator.nextId();

    @BindView(R.id.view_add_friends) ViewGroup addFriendsView;
    @BindView(R.id.view_saved_collections) ViewGroup savedCollectionsView;
    @BindView(R.id.view_purchase_points) ViewGroup purchasePointsView;
    @BindView(R.id.view_settings) ViewGroup settingsView;

    @BindView(R.id.view_insight) ViewGroup insightView;

    View insightBadge;
    View savedCollectionsBadge;
    ImageView safetyAlertIcon;
    /**
     * Set only by open. A page built any other way passes null to InsightsPage.
     */
    private List<GeoInfo> geoInfoList;

    public static void open(@NonNull LayerFragment fragment, @NonNull List<GeoInfo> geoInfoList) {
        ProfileMoreFunctionsPage moreFunctionsPage = new ProfileMoreFunctionsPage();
        moreFunctionsPage.geoInfoList = geoInfoList;
        fragment.startFragmentForResult(moreFunctionsPage, requestCode5, null);
    }

    @Override public void onFragmentCreated(View dialog, Bundle savedInstanceState) {
        super.onFragmentCreated(dialog, savedInstanceState);

        addFriendsView.setOnClickListener(ViewUtils.createClickListener(this::openInvite));
        savedCollectionsView.setOnClickListener(this::onSavedCollectionsClick);
        purchasePointsView.setOnClickListener(ViewUtils.createClickListener(this::openPurchasePoints));

        // insight is shown for biz or promote-subscribed users only
        User user = AccountStore.getCurrentUser();
        // Visibility is decided once, at creation, from the current user. A later subscription
        // change shows only after the page is created again.
        insightView.setVisibility(user.isBiz || user.isPromoteSubscribed() ? View.VISIBLE : View.GONE);
        insightView.setOnClickListener(ViewUtils.createClickListener(this::openInsights));

        settingsView.setOnClickListener(ViewUtils.createClickListener(this::openSettings));
    }

    private void openInvite() {
        startFragment(new InviteFriendsFragment());
    }

    /**
     * This method takes the clicked View, so it is set directly as the listener instead of going
     * through ViewUtils.createClickListener.
     */
    private void onSavedCollectionsClick(View view) {
        // The badge is only hidden, not detached, and the field stays set. The settings reset
        // therefore runs only while a badge object exists.
        if (savedCollectionsBadge != null) {
            savedCollectionsBadge.setVisibility(View.GONE);
            ServiceManager.getInstance(getContext()).settings.resetAll();
        }
        AnalyticsHelper.logEvent("ProfileNav", "SavedCollection");
        SavedCollectionsPage.show(this);
    }

    private void openPurchasePoints() {
        AnalyticsHelper.logEvent("ProfileNav", "PurchasePoint");
        PurchasePointsFragment.prepareFragment(this);
    }

    private void openInsights() {
        // Clearing the preference makes updateBadges take its detach branch on later visits.
        if (insightBadge != null) {
            ViewUtils.detachView(insightBadge);
            MiscPrefs.getInstance(getContext()).setInsightFeatureHighlighted(false);
        }
        InsightsPage.openForPlaces(this, geoInfoList);
    }

    private void openSettings() {
        AnalyticsHelper.logEvent("Profile", "ProfileSettingClick");
        // Without a network the click does nothing. Otherwise the settings page reports back
        // through onResultReceived under its own request code.
        if (NetworkUtils.checkNetwork(getContext()))
            startFragmentForResult(new ProfileSettingPage(), ProfileSettingPage.requestProfileSetting, null);
    }

    @Override public void invalidateToolbar(@NonNull ToolbarController toolbarController) {
        super.invalidateToolbar(toolbarController);
        toolbarController.setTitle(R.string.my_account);
    }

    @Override public void onFragmentVisible2() {
        super.onFragmentVisible2();
        // Runs on every visibility, so the badges follow preference changes made on pages opened
        // from here.
        updateBadges();

        // The row is added at most once per page instance and is not removed if engineering mode
        // is switched off later.
        if (MiscPrefs.getInstance(getContext()).isEngineeringMode())
            addEngineeringModeView();
    }

    @Override public void onFragmentShown() {
        super.onFragmentShown();
        refreshToolbar();
    }

    // Settings changed
    private boolean settingsChanged;

    @Override public void onResultReceived(int requestCode, int resultCode, Bundle data) {
        super.onResultReceived(requestCode, resultCode, data);
        if (requestCode == ProfileSettingPage.requestProfileSetting) {
            if (resultCode == Activity.RESULT_OK) {
                settingsChanged = true;
            }
        }
    }

    /**
     * Once settings have changed, the back press is consumed and the page finishes with RESULT_OK;
     * otherwise the default handling applies. The flag is never reset, so every later back press
     * also finishes this way.
     */
    @Override public boolean handleBackPress() {
        if (settingsChanged) {
            finishWithResultCode(Activity.RESULT_OK);
            return true;
        }
        return super.handleBackPress();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Engineering Mode
    ///////////////////////////////////////////////////////////////////////////

    View engineeringModeView;

    /**
     * The view is inflated with no parent, so its layout params are set by hand: full width and
     * 56dp high. It is appended as the last child of the functions container.
     */
    private void addEngineeringModeView() {
        if (engineeringModeView == null) {
            ViewGroup functions = (ViewGroup) findView(R.id.functions);
            engineeringModeView = View.inflate(getContext(), R.layout.profile_engineering_mode, null);
            engineeringModeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(56.0F)));
            engineeringModeView.setOnClickListener(this::onEngineeringModeClick);
            functions.addView(engineeringModeView);
        }
    }
    private void onEngineeringModeClick(View view) {
        startFragment(new EngineeringPage());
    }

    ///////////////////////////////////////////////////////////////////////////
    // Highlight
    ///////////////////////////////////////////////////////////////////////////

    private void updateBadges() {
        // show insight highlight
        if (MiscPrefs.getInstance(getContext()).isInsightFeatureHighlighted()) {
            // Each badge field is kept once it is set. The else branches detach the view but leave
            // the field set, so a later call does not re-add a detached badge.
            if (insightBadge == null) {
                insightBadge = createDotBadge(insightView);
            }
        } else {
            if (insightBadge != null) {
                ViewUtils.detachView(insightBadge);
            }
        }

        // update saved collection highlight
        if (ServiceManager.getInstance(getContext()).settings.hasSavedCollectionHighlight()) {
            if (savedCollectionsBadge == null) {
                savedCollectionsBadge = createDotBadge(savedCollectionsView);
            }
        } else {
            if (savedCollectionsBadge != null) {
                ViewUtils.detachView(savedCollectionsBadge);
            }
        }

        // show safety info alert
        User currentUser = AccountStore.getCurrentUser();
        // The alert is a 24dp icon with 4dp margins, appended as the last child of the settings
        // row. The margins are applied after addView.
        if (currentUser.profile.account.needSafegaurd()) {
            if (safetyAlertIcon == null) {
                safetyAlertIcon = new ImageView(getContext());
                safetyAlertIcon.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewUtils.dpToPixels(24.0F), ViewUtils.dpToPixels(24.0F)));
                safetyAlertIcon.setImageResource(R.drawable.alert_icon_dm);
                settingsView.addView(safetyAlertIcon);
                ViewUtils.setMargins(safetyAlertIcon, ViewUtils.dpToPixels(4.0F), ViewUtils.dpToPixels(4.0F), ViewUtils.dpToPixels(4.0F), ViewUtils.dpToPixels(4.0F));
            }
        } else {
            if (safetyAlertIcon != null) {
                ViewUtils.detachView(safetyAlertIcon);
            }
        }
    }

    /**
     * Builds an 8dp view with the highlight_dot background and appends it as the last child of
     * parent, with 16dp margins on every side. Where it ends up depends on the parent's layout
     * type.
     */
    private View createDotBadge(ViewGroup parent) {
        View animationView = new View(getContext());
        animationView.setLayoutParams(
                new ViewGroup.MarginLayoutParams(ViewUtils.dpToPixels(8.0F), ViewUtils.dpToPixels(8.0F))
        );
        animationView.setBackgroundResource(R.drawable.highlight_dot);
        parent.addView(animationView);
        ViewUtils.setMargins(animationView, ViewUtils.dpToPixels(16.0F), ViewUtils.dpToPixels(16.0F), ViewUtils.dpToPixels(16.0F), ViewUtils.dpToPixels(16.0F));
        return animationView;
    }

    @Override public int getLayoutResId() {
        return R.layout.profile_more_functions_page;
    }
}
