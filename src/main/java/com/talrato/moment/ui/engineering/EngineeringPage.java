/*
 * Builds a debug settings screen whose checkboxes and buttons read and write flags in AppPrefs and
 * MiscPrefs, the service environment held by SettingsManager, the rewards in AccountStore and the
 * debug text in TalratoActivity. onFragmentCreated runs after the views are bound. It seeds each
 * control from its stored value and only then attaches a listener, so seeding neither writes back
 * nor shows a toast. Checkbox handlers store the new state and toast it. List-dialog buttons send
 * the picked index to a handler that stores the choice and rebuilds the button label by reading
 * the stored value back. The remaining buttons send a device registration, reset tutorial flags,
 * change rewards or open other pages.
 */
package com.talrato.moment.ui.engineering;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.TalratoActivity;
import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.prefs.AppPrefs;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.RestApiHelper;
import com.talrato.moment.sdk.SettingsManager;
import com.talrato.moment.sdk.api.AccountApi;
import com.talrato.moment.sdk.model.Device;
import com.talrato.moment.sdk.model.reward.UserRewards;
import com.talrato.moment.service.location.LocationService;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.widget.dialog.ListDialog;
import com.google.common.collect.Lists;

import java.util.List;

public class EngineeringPage extends LayerFragment {
    @BindView(R.id.engineering_textview_userid)
    TextView userIdTextView;

    @BindView(R.id.engineering_checkbox_share_link)
    CheckBox shareLinkCheckbox;

    @BindView(R.id.engineering_checkbox_app_log)
    CheckBox appLogCheckbox;

    @BindView(R.id.engineering_checkbox_production_api)
    CheckBox productionApiCheckbox;

    @BindView(R.id.engineering_checkbox_dump_user_stats)
    CheckBox dumpUserStatsCheckbox;

    @BindView(R.id.engineering_checkbox_dump_map_viewport)
    CheckBox dumpMapViewportCheckbox;

    @BindView(R.id.engineering_checkbox_iap_test)
    CheckBox iapTestCheckbox;

    @BindView(R.id.engineering_button_update_device)
    Button updateDeviceButton;

    @BindView(R.id.engineering_button_reset_biz_tutorial)
    Button resetBizTutorialButton;

    @BindView(R.id.engineering_button_repeat_bubble_video)
    Button repeatBubbleTextButton;

    @BindView(R.id.engineering_button_show_bubble_video)
    Button showBubbleTextButton;

    @BindView(R.id.engineering_checkbox_currency_selector)
    CheckBox currencyCheckbox;

    @BindView(R.id.engineering_button_clear_user_points)
    Button clearUserPointsButton;

    @BindView(R.id.engineering_checkbox_god_mode)
    CheckBox godModeCheckbox;

    @BindView(R.id.engineering_button_delete_posts)
    Button deletePostsTextButton;

    @BindView(R.id.engineering_button_show_debug_text)
    Button showDebugTextButton;

    @BindView(R.id.engineering_button_switch_a_b)
    Button switchABTestingButton;

    @BindView(R.id.engineering_button_query_animations)
    Button queryAnimationsButton;

    @BindView(R.id.engineering_button_enable_me_avatar_controller)
    Button enableMeAvatarControllerButton;

    /**
     * Every id bound by this page must exist in this layout, or binding throws before
     * onFragmentCreated can use the fields.
     */
    @Override public int getLayoutResId() {
        return R.layout.activity_engineering;
    }

    @Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        // Both stores are fetched once here and captured by the listener lambdas, so every handler
        // writes to these same instances rather than looking them up again.
        AppPrefs prefs = AppPrefs.getInstance(getContext());
        MiscPrefs miscPrefs = MiscPrefs.getInstance(getContext());

        userIdTextView.setText(AccountStore.getCurrentUserId());

        shareLinkCheckbox.setChecked(prefs.isShareLinkProduction());
        // The listener is attached after setChecked so that restoring the stored value does not
        // call onShareLinkToggled, which would rewrite the preference and show a toast; every
        // checkbox below keeps this same order.
        shareLinkCheckbox.setOnCheckedChangeListener((v, isChecked) -> onShareLinkToggled(prefs, v, isChecked));

        appLogCheckbox.setChecked(prefs.isDebuggable());
        appLogCheckbox.setOnCheckedChangeListener((v, isChecked) -> onAppLogToggled(prefs, v, isChecked));

        String host = SettingsManager.getInstance(getContext()).getService().getEnv();
        // Checked only when the service env equals "". The toggle handler passes "" or "-s" to
        // setEnv.
        productionApiCheckbox.setChecked("".equals(host));
        productionApiCheckbox.setOnCheckedChangeListener((v, isChecked) -> onProductionApiToggled(v, isChecked));

        dumpUserStatsCheckbox.setChecked(prefs.isDumpUserStats());
        dumpUserStatsCheckbox.setOnCheckedChangeListener((v, isChecked) -> onDumpUserStatsToggled(prefs, v, isChecked));

        dumpMapViewportCheckbox.setChecked(prefs.isDumpMapViewport());
        dumpMapViewportCheckbox.setOnCheckedChangeListener((v, isChecked) -> onDumpMapViewportToggled(prefs, v, isChecked));

        iapTestCheckbox.setChecked(prefs.isIapTest());
        iapTestCheckbox.setOnCheckedChangeListener((v, isChecked) -> onIapTestToggled(prefs, v, isChecked));

        // Each click builds and sends a fresh registration; nothing on the page changes
        // afterwards.
        updateDeviceButton.setOnClickListener(v -> updateDevice(prefs, v));

        resetBizTutorialButton.setOnClickListener(v -> clearTutorialHistory(miscPrefs, v));

        // bubble text
        int mode = prefs.getBubbleRepeat();
        // Any stored value other than 0 or 1 is labelled Infinite; onRepeatBubbleSelected stores
        // 99 for that choice, so 99 reads back here as Infinite.
        String title = mode == 0 ? "None" : (mode == 1 ? "One Time" : "Infinite");
        repeatBubbleTextButton.setText(title);
        repeatBubbleTextButton.setOnClickListener(v -> showRepeatBubbleDialog(prefs, v));
        showBubbleTextButton.setText(prefs.isShowAllBubble() ? "All" : "Only Small Video");
        showBubbleTextButton.setOnClickListener(v -> showBubbleTextDialog(prefs, v));

        // currency selector
        currencyCheckbox.setChecked(miscPrefs.isCurrencySelector());
        currencyCheckbox.setOnCheckedChangeListener((v, isChecked) -> onCurrencySelectorToggled(miscPrefs, v, isChecked));

        // clear user points
        clearUserPointsButton.setOnClickListener(v -> clearUserPoints(v));

        godModeCheckbox.setChecked(miscPrefs.isGodMode());
        godModeCheckbox.setOnCheckedChangeListener((v, isChecked) -> onGodModeToggled(miscPrefs, v, isChecked));

        deletePostsTextButton.setOnClickListener(v -> deletePosts(v));

        // The label names the action the next click performs: Hide while the debug text is shown,
        // Show otherwise.
        showDebugTextButton.setText(TalratoActivity.isDebugTextShown() ? "Hide" : "Show");
        showDebugTextButton.setOnClickListener(v -> toggleDebugText(v));

        // manually switch A/B mode
        switchABTestingButton.setText(miscPrefs.getABTesting());
        // The label is the stored variant string itself, so after a pick in the dialog it reads
        // DEFAULT, A or B.
        switchABTestingButton.setOnClickListener(v -> showAbTestingDialog(miscPrefs, v));

        queryAnimationsButton.setOnClickListener(v -> queryAnimations(v));

        // Unlike the debug text button, this label names the current state rather than the next
        // action.
        enableMeAvatarControllerButton.setText(miscPrefs.isMeAvatarController() ? "Enable" : "Disable");
        enableMeAvatarControllerButton.setOnClickListener(v -> showAvatarControllerDialog(miscPrefs, v));
    }

    private void onShareLinkToggled(AppPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setShareLinkProduction(isChecked);
        ToastUtils.showToast(getContext(), String.format("Share Link is in %s.", isChecked ? "production" : "stage"));
    }

    private void onAppLogToggled(AppPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setDebuggable(isChecked);
        ToastUtils.showToast(getContext(), String.format("Debug is %s.", isChecked ? "enabled" : "disabled"));
    }

    /**
     * Unlike the other toggles, this writes to the service from SettingsManager instead of a
     * preference store, and it looks the manager up again instead of reusing the env read in
     * onFragmentCreated.
     */
    private void onProductionApiToggled(CompoundButton v, boolean isChecked) {
        SettingsManager.getInstance(getContext()).getService().setEnv(isChecked ? "" : "-s");
        ToastUtils.showToast(getContext(), String.format("Using production api: %s", isChecked ? "enabled" : "disabled"));
    }

    private void onDumpUserStatsToggled(AppPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setDumpUserStats(isChecked);
        ToastUtils.showToast(getContext(), String.format("Dump user stats %s.", isChecked ? "enabled" : "disabled"));
    }

    private void onDumpMapViewportToggled(AppPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setDumpMapViewport(isChecked);
        ToastUtils.showToast(getContext(), String.format("Dump map viewport %s.", isChecked ? "enabled" : "disabled"));
    }

    private void onIapTestToggled(AppPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setIapTest(isChecked);
        ToastUtils.showToast(getContext(), String.format("Set IAP test %s.", isChecked ? "enabled" : "disabled"));
    }

    /**
     * Takes the device record from RestApiHelper, replaces its token with the stored GCM id and
     * passes it to AccountApi.updateRegistration; the user gets no toast or other feedback.
     */
    private void updateDevice(AppPrefs prefs, View v) {
        Device device = RestApiHelper.getDevice(getContext());
        device.token = prefs.getGcmId();

        AccountApi.updateRegistration(device);
    }

    /**
     * Writes false to each flag and passes two keys to markTutorialShown. It only writes preferences, so
     * nothing on this page is refreshed.
     */
    private void clearTutorialHistory(MiscPrefs prefs, View v) {
        prefs.markTutorialShown("avatar_camera_hint");
        prefs.setHasSetBizInfo(false);

        prefs.setHasClaimPlaceTutorialShown(false);
        prefs.setHasCollectShowroomHintShown(false);
        prefs.setHasBizCoverIntroductionShown(false);
        prefs.setHasBizInsightIntroductionShown(false);
        prefs.setHasBizIntroductionShown(false);
        prefs.setHasBizClaimIntroductionShown(false);
        prefs.setHasBizIntroductionStep25Shown(false);
        prefs.setHasBizIntroductionStep3Shown(false);
        prefs.setHasSettingBizIntroductionShown(false);

        prefs.markTutorialShown("ads_builder");

        ToastUtils.showToast(getContext(), "已清除教學紀錄");
    }

    /**
     * The item order must match the indices that onRepeatBubbleSelected tests: 0 is None, 1 is One
     * Time and 2 is Infinite.
     */
    private void showRepeatBubbleDialog(AppPrefs prefs, View v) {
        new ListDialog(getContext())
                .setItems(Lists.newArrayList(new String[]{"None", "One Time", "Infinite"}))
                .setItemClickListener((d, i) -> onRepeatBubbleSelected(prefs, d, i))
                .show();
    }

    /**
     * An index outside 0 to 2 stores nothing, yet the label is still rebuilt from the stored
     * value. For example, picking index 2 stores 99; 99 is neither 0 nor 1, so the button shows
     * Infinite.
     */
    private void onRepeatBubbleSelected(AppPrefs prefs, DialogInterface d, int which) {
        if (which == 0) prefs.setBubbleRepeat(0);
        else if (which == 1) prefs.setBubbleRepeat(1);
        else if (which == 2) prefs.setBubbleRepeat(99);

        int mode = prefs.getBubbleRepeat();
        String title = mode == 0 ? "None" : (mode != 1 ? "Infinite" : "One Time");
        repeatBubbleTextButton.setText(title);
    }

    /**
     * The item order matches onBubbleTextSelected: index 0 sets the flag true (All) and index 1
     * sets it false.
     */
    private void showBubbleTextDialog(AppPrefs prefs, View v) {
        new ListDialog(getContext())
                .setItems(Lists.newArrayList(new String[]{"All", "Only Small Video"}))
                .setItemClickListener((d, i) -> onBubbleTextSelected(prefs, d, i))
                .show();
    }

    /**
     * Any index other than 0 or 1 leaves the flag unchanged, and the label is then rebuilt from
     * the stored flag in every case.
     */
    private void onBubbleTextSelected(AppPrefs prefs, DialogInterface d, int which) {
        if (which == 0) prefs.setShowAllBubble(true);
        else if (which == 1) prefs.setShowAllBubble(false);
        showBubbleTextButton.setText(prefs.isShowAllBubble() ? "All" : "Only Small Video");
    }

    private void onCurrencySelectorToggled(MiscPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setCurrencySelector(isChecked);
        ToastUtils.showToast(getContext(), String.format("Show currency selector %s.", isChecked ? "enabled" : "disabled"));
    }

    /**
     * Fetches the rewards object from AccountStore, sets totalPoints to 1 and the card's clasz to
     * 0, and writes it back with setRewards. It assumes getRewards and its card are both non-null.
     */
    private void clearUserPoints(View v) {
        UserRewards rewards = AccountStore.getRewards();
        rewards.totalPoints = 1L;
        rewards.card.clasz = 0;
        AccountStore.setRewards(rewards);
        ToastUtils.showToast(getContext(), "User points is cleared.");
    }

    private void onGodModeToggled(MiscPrefs prefs, CompoundButton v, boolean isChecked) {
        prefs.setGodMode(isChecked);
        ToastUtils.showToast(getContext(), String.format("GOD mode is %s.", isChecked ? "enabled" : "disabled"));
    }

    /**
     * This page is opened through DeletePostPage.show(this), whereas queryAnimations below pushes
     * its page with startFragment.
     */
    private void deletePosts(View v) {
        DeletePostPage.show(this);
    }

    /**
     * Flips visibility based on the current state, then appends the marker line on every toggle,
     * including hides. Finally it reads the state back so that the label matches what
     * setDebugVisibility left.
     */
    private void toggleDebugText(View v) {
        TalratoActivity.setDebugVisibility(TalratoActivity.isDebugTextShown() ? View.GONE : View.VISIBLE);
        TalratoActivity.appendDebugLine(true, "-- Dump Avatar Data --");
        showDebugTextButton.setText(TalratoActivity.isDebugTextShown() ? "Hide" : "Show");
    }

    /**
     * The same items list is handed to the handler, so the picked index is turned back into its
     * string there rather than through a separate table.
     */
    private void showAbTestingDialog(MiscPrefs prefs, View v) {
        List<String> items = Lists.newArrayList(new String[]{"DEFAULT", "A", "B"});
        new ListDialog(getContext())
                .setItems(items)
                .setItemClickListener((d, i) -> onAbTestingSelected(items, prefs, d, i))
                .show();
    }

    /**
     * Stores the chosen string first, shows it on the button, then passes it to
     * VariantSwitch.applyVariant with false as the first argument.
     */
    private void onAbTestingSelected(List<String> items, MiscPrefs prefs, DialogInterface d, int which) {
        String variant = items.get(which);
        prefs.setABTesting(variant);
        switchABTestingButton.setText(variant);
        VariantSwitch.applyVariant(false, variant);
    }

    private void queryAnimations(View v) {
        startFragment(new AvatarAnimationsPage());
    }

    /**
     * The handler receives this list so it can compare the picked string with Enable rather than
     * relying on the index.
     */
    private void showAvatarControllerDialog(MiscPrefs miscPrefs, View v) {
        List<String> items = Lists.newArrayList(new String[]{"Enable", "Disable"});
        new ListDialog(getContext())
                .setItems(items)
                .setItemClickListener((d, i) -> onAvatarControllerSelected(items, miscPrefs, d, i))
                .show();
    }

    /**
     * The flag is true only when the picked item equals Enable exactly. Disabling also clears the
     * LocationService direction and resets its overrides, while enabling leaves both as they are.
     */
    private void onAvatarControllerSelected(List<String> items, MiscPrefs miscPrefs, DialogInterface d, int which) {
        miscPrefs.setMeAvatarController(TextUtils.equals(items.get(which), "Enable"));
        enableMeAvatarControllerButton.setText(miscPrefs.isMeAvatarController() ? "Enable" : "Disable");
        if (!miscPrefs.isMeAvatarController()) {
            LocationService.getInstance(getContext()).clearDirection();
            LocationService.getInstance(getContext()).resetOverrides();
        }
    }

    /**
     * The title is set after the base call, so if the base class also sets a title, this one is
     * the one left in place.
     */
    @Override public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle("Engineering mode");
    }
}
