/*
 * Fills the "about me" card of a profile list: the name, the about text with an on-demand
 * translation toggle, a business badge, a pager of the page's places, and owner-only business
 * actions. The translation state lives on the shared ProfileAdapter as count (0 = not requested, 1
 * = loading, 2 = loaded), selectedId (the translated text) and enabled (show translation instead
 * of original). A tap changes that state and then asks the adapter to refresh the ABOUT_ME item,
 * and bindData redraws from it. The color used by bindDetails comes from applyColor, so colors are
 * only right once applyColor has run.
 */
package com.talrato.moment.ui.profile.vh;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.talrato.moment.R;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.util.UserUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.api.ServiceApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.adapter.ProfileAdapter;
import com.talrato.moment.ui.profile.showroom.adapter.ClaimPagerAdapter;
import com.talrato.moment.widget.PageIndicator;
import com.talrato.moment.widget.color.ColorIcon;

import java.util.List;

public class AboutMeViewHolder extends ProfileViewHolder<User> {

    @BindView(R.id.textview_name) TextView name;
    @BindView(R.id.biz_icon) ColorIcon bizIcon;
    @BindView(R.id.textview_about_me) TextView aboutMe;
    @BindView(R.id.textview_translation) TextView translation;
    @BindView(R.id.claimed_place_layout) View claimedPlaceLayout;
    @BindView(R.id.viewpager) RtlViewPager viewpager;
    @BindView(R.id.indicator) PageIndicator indicator;
    @BindView(R.id.biz_actions) View bizActionsView;
    @BindView(R.id.textview_insights) public TextView insightsTextView;
    @BindView(R.id.blank_view) View blankView;
    @BindView(R.id.textview_ads_builder) public TextView adsBuilderTextView;
    @BindView(R.id.imageview_payment_alert) ImageView paymentAlertImageView;

    /**
     * Rebuilt on every bindDetails call and null until the first one, which is why applyColor
     * checks it before use.
     */
    private ClaimPagerAdapter showroomAdapter;
    /**
     * Written only by applyColor and read by bindDetails, so a bind that happens before any
     * applyColor call colors the icon and indicator with 0.
     */
    private int color;

    /**
     * Created once per holder, so each rebind attaches the same listener instance instead of
     * allocating a new one.
     */
    private final View.OnClickListener translationClickListener = v -> onTranslateClick(v);
    private GeoInfo geoInfo;

    public AboutMeViewHolder(ProfileAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
        // The first place is captured once, when the holder is built; later changes to the page's
        // list do not update geoInfo, and it stays null if the list was empty then.
        List<GeoInfo> myBoxes = ((ProfilePage) getBasePage()).geoInfos;
        if (!myBoxes.isEmpty()) {
            geoInfo = myBoxes.get(0);
        }
    }

    private void onTranslateClick(View v) {
        // Only states 0 and 2 react; while count is 1 a request is in flight and taps fall through
        // and are ignored, so a second request cannot start.
        switch (adapter.count) {
            case 0:
                adapter.count = 1;
                ((TextView)v).setText(R.string.loading);
                // The tag holds the original about text, which bindData sets, so the text sent for
                // translation is always the untranslated one.
                ServiceApi.translate((String) v.getTag()).then(new ResponseHandler<String>() {
                    @Override public void onResult(String result) {
                        // The translation and the show-translation flag (enabled) live on the
                        // adapter, so they outlive this recycled holder.
                        adapter.selectedId = result;
                        adapter.enabled = true;
                        adapter.count = 2;
                        // View.post runs the refresh on the main thread, whatever thread delivered
                        // the result.
                        v.post(this::notifyRefresh);
                    }

                    private void notifyRefresh() {
                        adapter.refresh(ProfileAdapter.ItemId.ABOUT_ME);
                    }
                });
                break;
            case 2:
                // Once loaded, a tap only flips which text bindData shows; the cached translation
                // is reused and no new request is made.
                adapter.enabled = !adapter.enabled;
                v.post(this::refreshAboutMe);
                break;
        }
    }

    private void refreshAboutMe() {
        adapter.refresh(ProfileAdapter.ItemId.ABOUT_ME);
    }

    @Override public void bindData(ProfileAdapter adapter, User user) {
        name.setText(user.name);
        // The name may take the screen width minus 12dp and 16dp; for example, if those convert to
        // 36 and 48 pixels, a 1080-pixel screen allows 996 pixels.
        name.setMaxWidth(ViewUtils.getScreenWidth() - ViewUtils.dpToPixels(12) - ViewUtils.dpToPixels(16));

        String textInUI;
        if (adapter.enabled) {
            textInUI = adapter.selectedId;
        } else {
            textInUI = user.profile.about;
        }
        aboutMe.setText(textInUI);
        // When the text to show is null or empty, both the text and the translate link are hidden.
        aboutMe.setVisibility(TextUtils.isEmpty(textInUI) ? View.GONE : View.VISIBLE);
        translation.setVisibility(UserUtils.isSelf(user) || TextUtils.isEmpty(textInUI) ? View.GONE : View.VISIBLE);
        translation.setOnClickListener(translationClickListener);
        translation.setTag(user.profile.about);

        // A rebind during loading keeps the loading label, because the state is read from the
        // adapter and not from this recycled holder.
        if (adapter.count == 1) {
            translation.setText(R.string.loading);
        } else {
            translation.setText(adapter.enabled ? R.string.see_original : R.string.see_translation);
        }

        bindDetails(user);
    }

    private void bindDetails(User user) {
        ProfilePage page = (ProfilePage) getBasePage();
        bizIcon.setVisibility(user.isBiz ? View.VISIBLE : View.GONE);
        bizIcon.setImageResourceId(R.drawable.biz_profile_icon_alpha);
        bizIcon.setColor(user.isBot ? 0xff9b9b9b : color);

        // True when at least one of the page's places has popIn.available set; it gates the
        // business actions and the ads builder row below.
        boolean hasPopInPlaces = Stream.fromList(page.geoInfos).filter(AboutMeViewHolder::isPopInAvailable).count() > 0;
        hasPopInPlaces = hasPopInPlaces && (page.geoInfos.size() != 0);
        claimedPlaceLayout.setVisibility(page.geoInfos.isEmpty() ? View.GONE : View.VISIBLE);
        showroomAdapter = new ClaimPagerAdapter(page.geoInfos);
        showroomAdapter.setListener(adapter.getActions());
        showroomAdapter.setUserColor(user, color);
        viewpager.setPageMargin(ViewUtils.dpToPixels(12));
        viewpager.setAdapter(showroomAdapter);

        indicator.setViewPager(viewpager);
        // With a single page the indicator would have nothing to switch between, so it shows only
        // when the adapter reports more than one.
        indicator.setVisibility(showroomAdapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        indicator.setColor(color);

        // Business actions appear only for the owner's own business profile that has at least one
        // place with pop-in available.
        bizActionsView.setVisibility(user.isMe() && hasPopInPlaces && user.isBiz ? View.VISIBLE : View.GONE);
        insightsTextView.setOnClickListener(this::onInsightsClick);

        ViewGroup parent = (ViewGroup)adsBuilderTextView.getParent();
        // The ads builder's parent view is the row that is shown or hidden and that receives the
        // tap, not the text view itself.
        parent.setVisibility(user.isMe() && hasPopInPlaces && user.isBiz ? View.VISIBLE : View.GONE);
        parent.setOnClickListener(this::onAdsBuilderClick);

        paymentAlertImageView.setVisibility(ServiceManager.getInstance(getViewContext()).settings
                .isPaymentFailed() ?
                View.VISIBLE :
                View.GONE);
    }

    private static boolean isPopInAvailable(GeoInfo geoInfo) {
        return geoInfo.popIn.available;
    }

    private void onInsightsClick(View v) {
        adapter.getActions().onInsightsClickAction();
    }

    private void onAdsBuilderClick(View v) {
        adapter.getActions().onAdsBuilderClickAction();
    }

    /**
     * Stores the color for later binds and recolors the views that are already bound; bots keep
     * their fixed badge color.
     */
    public void applyColor(User user, int userColor) {
        this.color = userColor;
        bizIcon.setColor(user.isBot ? 0xff9b9b9b : userColor);
        bizIcon.setAutoReverse(false);
        if (showroomAdapter != null) {
            showroomAdapter.setUserColor(user, userColor);
        }
        indicator.setColor(userColor);
    }

    public GeoInfo getGeoInfo() {
        return geoInfo;
    }

    public RtlViewPager getViewpager() {
        return viewpager;
    }
}
