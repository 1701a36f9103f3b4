/*
 * Lists a user's claimed places and lets the owner unclaim one. A list layout (a RecyclerView
 * drawing displayedGeoInfos) and an unclaim form share the screen, and the form is swapped in when
 * the adapter reports an unclaim click. allGeoInfos holds the full set of places, while
 * displayedGeoInfos is the filtered copy the adapter shows, sometimes with an empty GeoInfo at
 * index 0 as a map row. An unclaim runs a confirm dialog, a campaign check, an optional payment,
 * the report and delete calls, then a refresh of both lists and local broadcasts. finish2 leaves
 * the form or the search before it leaves the page.
 */
package com.talrato.moment.ui.profile.showroom;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.ObjectRegistry;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.api.ReportApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.post.PostCubeLauncher;
import com.talrato.moment.ui.post.PostCubePresenter;
import com.talrato.moment.ui.profile.ProfileSettingPage;
import com.talrato.moment.ui.profile.following.FollowingLocationsMapPage;
import com.talrato.moment.ui.profile.showroom.adapter.GeoInfoAdapter;
import com.talrato.moment.ui.profile.showroom.view.UnclaimCheckView;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.FeedUtils;
import com.talrato.moment.util.GeoFollowUtils;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.NetworkUtils;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements the post cube ActionListener only so that onAction can dismiss a presenter opened
 * from openPlacePosts back to this page.
 */
public class ClaimedPlaceManagementPage extends LayerFragment implements PostCubePresenter.ActionListener {
    private static final String TAG = "ClaimedPlaceManagementPage";

    /**
     * Item id of the search icon that showSearchMenuItem adds; onOptionsItemSelected matches on it
     * to open the search view.
     */
    private static final int ID_SEARCH_ITEM = 0;

    @BindView(R.id.claimed_place_layout) RelativeLayout claimedPlaceLayout;
    @BindView(R.id.claimed_place_listview) RecyclerView claimedPlaceListview;

    @BindView(R.id.unclaim_place_layout) RelativeLayout unclaimPlaceLayout;
    @BindView(R.id.unclaim_place_scroll_view) ScrollView unclaimPlaceScrollView;

    @BindView(R.id.unclaim_alert_text) TextView unclaimAlertText;
    @BindView(R.id.business_name_text) TextView businessNameText;
    @BindView(R.id.business_address_text) TextView businessAddressText;

    @BindView(R.id.check_view_1) UnclaimCheckView checkView1;
    @BindView(R.id.check_view_2) UnclaimCheckView checkView2;
    @BindView(R.id.check_view_3) UnclaimCheckView checkView3;

    @BindView(R.id.msg_edit) EditText msgEdit;
    @BindView(R.id.remain_msg_text) TextView remainMsgText;

    @BindView(R.id.unclaim_button) TextView unclaimButton;
    @BindView(R.id.not_now_button) TextView notnowButton;

    private User user;
    private GeoInfo selectedGeoInfo;
    /**
     * Full list of claimed places: filled by createInstance and replaced by refreshAfterUnclaim;
     * search filters read from it and never change it.
     */
    private List<GeoInfo> allGeoInfos = Lists.newArrayList();
    /**
     * List the adapter draws. It is rebuilt by startSearch, finishSearch and refreshAfterUnclaim,
     * and each rebuild is followed by notifyDataSetChanged.
     */
    private List<GeoInfo> displayedGeoInfos = Lists.newArrayList();
    private GeoInfoAdapter adapter;
    /**
     * True only when the page was launched from ProfileSettingPage; then no map row is inserted
     * and the adapter is told so.
     */
    private boolean fromProfileSetting = false;
    private Menu optionsMenu;
    private MenuInflater menuInflater;
    /**
     * True while the search view is open; finishSearch skips the map row and finish2 closes the
     * search instead of the page.
     */
    private boolean isSearching = false;
    private EditText searchEditText;
    /**
     * Last query passed to startSearch, or empty after finishSearch; setupSearchView compares
     * against it to avoid filtering the same text twice.
     */
    protected String searchQuery;

    /**
     * The server's "status" number is compared against these ordinals, so reordering the constants
     * changes which case each status value means.
     */
    public enum CampaignResult {
        NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS,
        EXIST_ONGOING_CAMPAIGNS_AND_UNCLEARED_PAYMENT,
        ONLY_UNCLEARED_PAYMENT_EXIST,
        ONLY_ONGOING_CAMPAIGNS_EXIST
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.setting_claimed_geoinfo);
        toolbar.showAppBar();
    }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);
        setScreenName("BizProfile_ClaimedGeoInfo");
        // setupList must run first, because setupItemClicks sets the listener on the adapter it
        // creates.
        setupList();
        setupItemClicks();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listens for places claimed elsewhere; onDetach unregisters the same receiver so it does
        // not outlive the attachment.
        registerReceiver(geoInfoClaimedReceiver, "com.talrato.moment.GeoinfoClaimed");
    }

    private final BroadcastReceiver geoInfoClaimedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.talrato.moment.GeoinfoClaimed": {
                    String placeId = intent.getStringExtra("data");
                    // Acts only when a place id was sent and the listed user is not the current
                    // one; an empty id is ignored.
                    if (!TextUtils.isEmpty(placeId) && !user.isMe()) {
                        // Iterates over a copy of the adapter's items so removing one inside the
                        // loop does not disturb the iteration; the break removes only the first
                        // matching place.
                        for (GeoInfo geoInfo : Lists.newArrayList(adapter.getItems())) {
                            if (geoInfo.getId().equals(placeId)) {
                                adapter.removeItem(geoInfo);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onDetach() {
        super.onDetach();
        unregisterReceiver(geoInfoClaimedReceiver);
    }

    private void setupList() {
        // The adapter receives displayedGeoInfos, the same list object that the search and refresh
        // methods later clear and refill.
        adapter = new GeoInfoAdapter(this, fromProfileSetting, user, displayedGeoInfos);
        claimedPlaceListview.setLayoutManager(new LinearLayoutManager(getContext()));
        claimedPlaceListview.setItemAnimator(new DefaultItemAnimator());
        claimedPlaceListview.setAdapter(adapter);

        checkView1.label.setText(R.string.unclaimed_geoinfos_reason1);
        checkView2.label.setText(R.string.unclaimed_geoinfos_reason2);
        checkView3.label.setText(R.string.unclaimed_geoinfos_reason3);
        // Picks the alert text by count: with 3 places alert1 is used, with 1 or 0 alert2. The
        // "<b>" and "</b>" tags are rendered through Html.fromHtml.
        if (allGeoInfos.size() > 1) {
            unclaimAlertText.setText(Html.fromHtml(TextDecorator.wrapResource(getContext(), R.string.unclaimed_geoinfos_unclaim_alert1, "<b>", "</b>")));
        } else {
            unclaimAlertText.setText(Html.fromHtml(TextDecorator.wrapResource(getContext(), R.string.unclaimed_geoinfos_unclaim_alert2, "<b>", "</b>")));
        }
    }

    private void setupItemClicks() {
        adapter.setListener(new GeoInfoAdapter.GeoInfoListener() {
            @Override
            public void onMapClicked() {
                // The map row opens the map with every claimed place, not only the ones a search
                // currently shows.
                ClaimedGeoInfoFragment.open(ClaimedPlaceManagementPage.this, allGeoInfos);
            }

            @Override
            public void onItemClicked(GeoInfo item) {
                Logger.logDebug("[onPoiClick] place: " + item);
                // Places that have posts open their post cube; places without posts open the place
                // map profile instead.
                if (item.hasPost()) {
                    openPlacePosts(item.place.id);
                } else {
                    openPlaceProfile(item);
                }
            }

            @Override
            public void onUnclaimClicked(GeoInfo geoInfo) {
                // Continues only when blockIfRestricted returns true; otherwise the form is not
                // shown.
                if (!CampaignUtils.blockIfRestricted(ClaimedPlaceManagementPage.this)) return;

                // Remembered for requestUnclaim, payAndUnclaim and submitUnclaim, which all read
                // the place id from it.
                selectedGeoInfo = geoInfo;
                claimedPlaceLayout.setVisibility(View.GONE);
                unclaimPlaceLayout.setVisibility(View.VISIBLE);

                businessNameText.setText(geoInfo.place.name);
                businessAddressText.setText(geoInfo.place.address);

                // Each opening of the form starts with no reason ticked and an empty message, so
                // earlier input never carries over to another place.
                checkView1.setChecked(false);
                checkView2.setChecked(false);
                checkView3.setChecked(false);

                msgEdit.setText("");
                // Matches the counter that the message watcher keeps against its 240 character
                // limit.
                remainMsgText.setText("0 / 240");
                unclaimPlaceScrollView.scrollTo(0, 0);

                // Removes the search icon while the form is shown; finish2 puts it back through
                // showSearchMenuItem.
                resetMenu();
                getToolbar().setTitle(R.string.unclaimed_geoinfos);
                AnalyticsHelper.setCurrentScreen("BizProfile_UnclaimGeoInfo");

                // Recomputed here because allGeoInfos may have shrunk after a refresh since
                // setupList first set this text.
                if (allGeoInfos.size() > 1) {
                    unclaimAlertText.setText(Html.fromHtml(TextDecorator.wrapResource(getContext(), R.string.unclaimed_geoinfos_unclaim_alert1, "<b>", "</b>")));
                } else {
                    unclaimAlertText.setText(Html.fromHtml(TextDecorator.wrapResource(getContext(), R.string.unclaimed_geoinfos_unclaim_alert2, "<b>", "</b>")));
                }
            }

            @Override
            public void onPhotoClicked(ImageView photoView, GeoInfo geoInfo) {
                // Toggles following the place; the callback result sets the photo's selected
                // state.
                GeoFollowUtils.toggleGeoFollow(ClaimedPlaceManagementPage.this, geoInfo, null, photoView::setSelected);
            }
        });

        // The three reasons behave like a radio group: ticking one unticks the other two.
        checkView1.setOnCheckedChangeListener(this::onCheckView1Changed);
        checkView2.setOnCheckedChangeListener(this::onCheckView2Changed);
        checkView3.setOnCheckedChangeListener(this::onCheckView3Changed);

        notnowButton.setOnClickListener(this::onNotNowClicked);
        unclaimButton.setOnClickListener(this::onUnclaimClick);

        msgEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                // Trims longer text to 240 characters: pasting 250 keeps the first 240. The clear
                // and append fire this watcher again, but the second pass sees exactly 240 and
                // stops.
                String restrictedStr = s.toString();
                if (restrictedStr.length() > 240) {
                    s.clear();
                    s.append(restrictedStr.substring(0, 240));
                }

                int input = s.toString().length();
                remainMsgText.setText(input + " / 240");
            }
        });
    }

    /**
     * Unticking the others calls their listeners with false, which do nothing, so the change does
     * not cascade.
     */
    private void onCheckView1Changed(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            checkView2.setChecked(false);
            checkView3.setChecked(false);
        }
    }

    private void onCheckView2Changed(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            checkView1.setChecked(false);
            checkView3.setChecked(false);
        }
    }

    private void onCheckView3Changed(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            checkView1.setChecked(false);
            checkView2.setChecked(false);
        }
    }

    private void onNotNowClicked(View view) {
        // With the form shown, finish2 returns to the list rather than closing the page.
        finish2();
    }

    private void onUnclaimClick(View view) {
        showUnclaimConfirmDialog();
    }

    private void showUnclaimConfirmDialog() {
        AppDialog.attachTo(this)
                 .setMessage(R.string.unclaim_geoinfo_confirm)
                 .setPositiveButton(R.string.yes, this::onUnclaimConfirmed)
                 .setNegativeButton(R.string.no, ClaimedPlaceManagementPage::dismissDialog)
                 .showSafely();
    }

    private void onUnclaimConfirmed(DialogInterface dialog, int which) {
        requestUnclaim();
    }

    /**
     * Static so it can serve as the negative button of both the confirm dialog and the thank-you
     * dialog.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void requestUnclaim() {
        // Shown until the campaign check answers; the handler dismisses it first.
        LoadingDialog.show(getContext());

        PaymentApi.checkPlaceCampaignCompleted(selectedGeoInfo.place.id)
                  .then(new ResponseHandler<JSONObject>() {
                      @Override
                      public void onResult(JSONObject response) {
                          LoadingDialog.dismiss();

                          // optInt gives 0 when "status" is absent, and 0 is the NO_CAMPAIGNS
                          // ordinal, so a missing status unclaims straight away.
                          final int status = response.optInt("status");
                          if (status == CampaignResult.NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS.ordinal()) {
                              submitUnclaim(status);

                          } else {
                              // Any other status asks the user to pay first; the status is passed
                              // on so the thank-you text can reflect it.
                              AppDialog.attachTo(ClaimedPlaceManagementPage.this)
                                       .setMessage(R.string.pay_and_unclaim_now)
                                       .setPositiveButton(R.string.yes, (dialog, which) -> payAndUnclaim(status))
                                       .setNegativeButton(R.string.no, (dialog, which) -> dialog.dismiss())
                                       .showSafely();
                          }
                      }
                  });
    }

    private void payAndUnclaim(int status) {
        LoadingDialog.show(getContext());

        // On true the unclaim goes ahead with the original status; on false a payment failure
        // dialog is shown and nothing is unclaimed.
        PaymentApi.clearPlaceCampaign(selectedGeoInfo.place.id)
                  .then(new BooleanHandler() {
                      @Override
                      public void onResult(boolean res) {
                          LoadingDialog.dismiss();

                          if(res) {
                              // 若付款成功，下架
                              submitUnclaim(status);

                          } else {
                              // 若付款失敗，告知使用者付款失敗並前往 PaymentPage
                              AppDialog.attachTo(ClaimedPlaceManagementPage.this)
                                       .setTitle(R.string.payment_failure)
                                       .setMessage(R.string.solve_payment_failure)
                                       .setPositiveButton(R.string.go_to_payment_methods, (dialog, which) -> {
                                           // Stored cards are cleared before the payment page
                                           // opens.
                                           CampaignUtils.clearCreditCards();
                                           startFragment(new PaymentFragment());
                                       })
                                       .showSafely();
                          }
                      }
                  });
    }

    private void submitUnclaim(int status) {
        // Sends the index of the first ticked reason in order 0, 1, 2, or "-1" when none is
        // ticked; the radio behaviour leaves at most one ticked.
        final String choice;
        if (checkView1.isChecked()) {
            choice = "0";
        } else if(checkView2.isChecked()){
            choice = "1";
        } else if(checkView3.isChecked()) {
            choice = "2";
        } else {
            choice = "-1";
        }

        final String message = msgEdit.getText().toString();
        // The report is sent without waiting for its result, and the deletion is requested right
        // after.
        ReportApi.reportContentPlace(selectedGeoInfo.place.id, message, choice);

        ProfileApi.deleteClaimedPlaces(new String[]{selectedGeoInfo.place.id}).then(new BooleanHandler() {
            @Override
            public void onResult(boolean result) {
                // finish2 runs whether or not the deletion succeeded; since the form is shown, it
                // returns to the list.
                runOnUiThread(() -> {
                    if (result) {
                        refreshAfterUnclaim(status);
                        // Drops the cached entry keyed "geoinfo:" plus the place id so later
                        // lookups do not find the unclaimed place.
                        ObjectRegistry.getInstance().remove("geoinfo:" + selectedGeoInfo.place.id);
                        sendLocalBroadcast(new Intent("com.talrato.moment.GeoinfoUnclaimed").putExtra("data", selectedGeoInfo.place.id));
                    }
                    finish2();
                });
            }
        });
    }

    private void refreshAfterUnclaim(int status) {
        // Refetches the claimed places from the server instead of removing the one entry locally.
        ProfileApi.getClaimedPlaces(user.id).then(new ResponseHandler<List<GeoInfo>>() {
            @Override
            public void onResult(List<GeoInfo> result) {
                // Both lists are replaced with the server result; no map row is added to
                // displayedGeoInfos here.
                allGeoInfos.clear();
                allGeoInfos.addAll(result);
                displayedGeoInfos.clear();
                displayedGeoInfos.addAll(result);

                // 若該使用者商家版仍存在已認領店家，顯示感謝訊息
                // 若刪除最後一間，則讓使用者進入一般版 (不用顯示謝謝訊息)
                runOnUiThread(()-> {
                    adapter.notifyDataSetChanged();
                    // A thank-you dialog appears only while places remain. Status 0 uses the plain
                    // thank-you text, and statuses 1 to 3 use the payment text; any other value
                    // keeps the plain text set on the next line.
                    if (allGeoInfos.size() > 0) {
                        String message = getString(R.string.unclaimed_geoinfos_thank_you, user.uid);
                        if (status == CampaignResult.NO_CAMPAIGNS_OR_PAYMENT_TO_PROCESS.ordinal()) {
                            // 1. 沒有進行中的 campaigns，直接下架
                            message = getString(R.string.unclaimed_geoinfos_thank_you, user.uid);

                        } else if (status == CampaignResult.EXIST_ONGOING_CAMPAIGNS_AND_UNCLEARED_PAYMENT.ordinal()) {
                            // 2. 有進行中的 campaigns，付款成功並下架
                            message = getString(R.string.unclaimed_geoinfos_payment_thank_you1, user.uid);

                        } else if (status == CampaignResult.ONLY_UNCLEARED_PAYMENT_EXIST.ordinal()) {
                            // 3. 僅有未付款項，付款成功並下架
                            message = getString(R.string.unclaimed_geoinfos_payment_thank_you1, user.uid);

                        } else if (status == CampaignResult.ONLY_ONGOING_CAMPAIGNS_EXIST.ordinal()) {
                            // 4. 僅有進行中的 campaigns，付款成功並下架
                            message = getString(R.string.unclaimed_geoinfos_payment_thank_you1, user.uid);
                        }

                        // Not cancelable, so only the OK button closes it.
                        new AlertDialog.Builder(getContext())
                                       .setMessage(message)
                                       .setPositiveButton(R.string.ok, ClaimedPlaceManagementPage::dismissDialog)
                                       .setCancelable(false)
                                       .create()
                                       .show();

                    } else { // 沒有認領店家，進入一般版
                        // With no claimed places left, the biz info flag is cleared and the status
                        // is broadcast to listeners of GeoinfoUnclaimedAll.
                        MiscPrefs.getInstance(getContext()).setHasSetBizInfo(false);
                        sendLocalBroadcast(new Intent("com.talrato.moment.GeoinfoUnclaimedAll").putExtra("BUNDLE_KEY_CAMPAIGN_RESULT", status));
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Menu and inflater are kept so showSearchMenuItem, resetMenu and openSearch can rebuild
        // the toolbar later.
        optionsMenu = menu;
        menuInflater = inflater;
        showSearchMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ID_SEARCH_ITEM) {
            openSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showSearchMenuItem() {
        // isSearching must be cleared before startSearch("") runs, because startSearch falls
        // through to finishSearch, which re-adds the map row only when not searching.
        isSearching = false;
        // searchEditText stays null until openSearch has run once. Clearing it and calling
        // startSearch with "" restores the full list with the map row, because isSearching is
        // already false.
        if (searchEditText != null) {
            searchEditText.setText("");
            startSearch("");
        }
        optionsMenu.clear();
        // The group id is this fragment's hashCode and the item id is ID_SEARCH_ITEM, the one
        // onOptionsItemSelected checks.
        optionsMenu.add(hashCode(), ID_SEARCH_ITEM, 0, R.string.unclaimed_geoinfos_search_geoinfo).setIcon(R.drawable.search_icon_navi)
                   .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    private void resetMenu() {
        isSearching = false;
        optionsMenu.clear();
    }

    private void openSearch() {
        // first change the option menu
        isSearching = true;
        optionsMenu.clear();
        // Replaces the single search icon with the search menu resource, which holds the
        // SearchView.
        menuInflater.inflate(R.menu.search, optionsMenu);

        MenuItem searchItem = optionsMenu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(true);
        // Returning false on collapse refuses to collapse the view; the search closes through
        // finish2 and showSearchMenuItem instead.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return false;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
        searchView.onActionViewExpanded();
        setupSearchView(searchView);
    }

    public void setupSearchView(SearchView searchView) {
        // Lifts the width limit so the search field spans the toolbar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                Logger.debug(TAG, "onQueryTextChange:" + newText);
                // Emptying the field shows every place again; while searching, this happens
                // without the map row.
                if (newText.length() == 0) {
                    finishSearch();
                    return true;
                } else if (newText.length() >= 1) {
                    startSearch(newText);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                Logger.debug(TAG, "onQueryTextSubmit:" + query);
                // Submitting only drops focus and hides the keyboard; filtering already happens as
                // the text changes.
                searchView.clearFocus();
                ViewUtils.hideKeyboard(searchView);
                if (query.length() < 1) {
                    startSearch(query);
                }
                return true;
            }
        });

        searchView.onActionViewExpanded();    // 強制展開action
        // Makes the default underline plate transparent.
        searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.TRANSPARENT);
        searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHint(R.string.unclaimed_geoinfos_search_geoinfo);
        searchEditText.requestFocus();
        ViewUtils.showKeyboard(searchEditText);
        applySearchTextColor(searchEditText);
        ImageView imageView = (ImageView) searchView.findViewById(R.id.search_close_btn);
        imageView.setImageResource(R.drawable.cancel_button);

        // Applies whatever text the field holds when the view is set up: empty shows the full
        // list, otherwise it refilters only when the text differs from searchQuery.
        String newText = searchEditText.getText().toString();
        if (newText.length() == 0) {
            finishSearch();
        } else if (newText.length() >= 1) {
            if (!TextUtils.equals(this.searchQuery, newText)) startSearch(newText);
        }
    }

    public void applySearchTextColor(EditText editText) {
        editText.setTextColor(getColor(R.color.text_primary_dark));
        editText.setHintTextColor(getColor(R.color.text_primary));
    }

    public void startSearch(String query) {
        Logger.debug(TAG, "startSearch:" + query + ".. " + NetworkUtils.isNetworkAvailable(getContext()));
        searchQuery = query;
        if (TextUtils.isEmpty(query)) {
            finishSearch();
        } else {
            displayedGeoInfos.clear();
            for (int ii = 0; ii < allGeoInfos.size(); ++ii) {
                // Case-insensitive substring match on name or address: "cafe" matches a place
                // named "Blue Cafe" or an address containing "CAFE". Lowercasing uses the default
                // locale.
                if (allGeoInfos.get(ii).place.name.toLowerCase().contains(query.toLowerCase()) || allGeoInfos.get(ii).place.address.toLowerCase().contains(query.toLowerCase())) {
                    displayedGeoInfos.add(allGeoInfos.get(ii));
                }
            }
            // When nothing matches, one null entry is added so the list is never empty.
            if (displayedGeoInfos.isEmpty()) displayedGeoInfos.add(null);
            adapter.notifyDataSetChanged();
        }
    }

    public void finishSearch() {
        Logger.warn(TAG, "finishSearch");
        searchQuery = "";
        displayedGeoInfos.clear();
        displayedGeoInfos.addAll(allGeoInfos);
        // The map row goes first only outside profile settings and only when not searching.
        if (!fromProfileSetting && !isSearching) {
            displayedGeoInfos.add(0, new GeoInfo()); // add the map item
        }
        adapter.notifyDataSetChanged();
    }

    public void openPlacePosts(String placeId) {
        // Opens the post cube limited to this one place and starting at it.
        PostCubePresenter<String, String> presenter = PostCubeLauncher.openWithClaimedPlaces(this, Collections.singletonList(placeId), placeId);
        presenter.getArguments().putString("view_source", "profile_claim_place_list");
        FeedUtils.openPresenterWithPages(this, presenter, Lists.newArrayList());
    }

    public void openPlaceProfile(GeoInfo geoInfo) {
        FollowingLocationsMapPage.openGeoInfoMap(this, user, geoInfo);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.claimed_place_page;
    }

    public static void launch(LayerFragment context, User user, List<GeoInfo> geoInfos) {
        // Opens the page only when the network check passes, using
        // ProfileSettingPage.requestBindAccount as the request code.
        if (NetworkUtils.checkNetwork(context.getContext())) {
            ClaimedPlaceManagementPage page = createInstance(context, user, geoInfos);
            context.startFragmentForResult(page, ProfileSettingPage.requestBindAccount, null);
        }
    }

    private static ClaimedPlaceManagementPage createInstance(LayerFragment context, User user, List<GeoInfo> geoInfos) {
        ClaimedPlaceManagementPage page = new ClaimedPlaceManagementPage();
        // Decided by the caller's type; when launched from ProfileSettingPage, the map row is left
        // out.
        page.fromProfileSetting = context instanceof ProfileSettingPage;
        page.allGeoInfos.clear();
        page.allGeoInfos.addAll(geoInfos);
        page.displayedGeoInfos.clear();
        page.displayedGeoInfos.addAll(geoInfos);
        // An empty GeoInfo at index 0 stands for the map row that the adapter's onMapClicked
        // serves.
        if (!page.fromProfileSetting) page.displayedGeoInfos.add(0, new GeoInfo()); // add the map item
        page.user = user;

        return page;
    }

    @Override
    public void finish2() {
        // Back steps in order: the form returns to the list and restores the search icon; an open
        // search hides the keyboard and restores the icon, which also clears the query; only
        // otherwise does the page close.
        if (unclaimPlaceLayout.isShown()) {
            claimedPlaceLayout.setVisibility(View.VISIBLE);
            unclaimPlaceLayout.setVisibility(View.GONE);
            getToolbar().setTitle(R.string.setting_claimed_geoinfo);
            AnalyticsHelper.setCurrentScreen("BizProfile_ClaimedGeoInfo");
            showSearchMenuItem();
        } else if (isSearching) {
            KeyboardHelper.hideKeyboardFrom(getActivity());
            showSearchMenuItem();
        } else {
            super.finish2();
        }
    }

    @Override
    public void onAction(PostCubePresenter<?, ?> presenter, String action, Bundle params) {
        // Any action from the post cube just dismisses it back to this page's view.
        presenter.dismissToView(this, getView());
    }
}
