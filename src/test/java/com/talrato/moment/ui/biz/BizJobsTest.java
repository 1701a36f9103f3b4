package com.talrato.moment.ui.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.LocalBroadcasts;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.sdk.api.InsightApi;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.api.ProfileApi;
import com.talrato.moment.sdk.model.biz.campaign.Campaign;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignDashboardPage;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignListPage;
import com.talrato.moment.ui.biz.campaign.vc.BizAreaSelectionPage;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignCreatePage;
import com.talrato.moment.ui.biz.campaign.vc.VisitCampaignPreviewPage;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.payment.AddCreditCardPage;
import com.talrato.moment.ui.biz.payment.PaymentFragment;
import com.talrato.moment.ui.biz.payment.PaymentMethodsPage;
import com.talrato.moment.ui.biz.view.CampaignDayPicker;
import com.talrato.moment.ui.biz.view.CurrencyInputWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import standin.BizSeed;

/** The biz jobs: ads builder, currency, visit campaign, dashboard and insights. */
@RunWith(RobolectricTestRunner.class)
public class BizJobsTest {

  @After
  public void giveUpClaims() {
    String me = AccountStore.getCurrentUserId();
    if (me != null) BizSeed.unclaimAll(AppHarness.server(), me);
  }

  private static LayerFragment top(TalratoActivity activity) {
    return activity.findTopLayerFragment();
  }

  /** Taps an item of the options menu that the top page shows. */
  private static void tapMenu(TalratoActivity activity, int itemId) {
    activity.invalidateOptionsMenu();
    AppHarness.idle();
    Menu menu = shadowOf(activity).getOptionsMenu();
    MenuItem item = menu.findItem(itemId);
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
    AppHarness.idle();
  }

  private static View row(RecyclerView list, int position) {
    list.scrollToPosition(position);
    AppHarness.idle();
    return list.findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * A guest made a business: a claimed place and a saved card. The claimed places are cached as
   * the own profile page caches them for the ads builder.
   */
  private static TalratoActivity startAsBusiness(String placeId, String placeName) {
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUserId();
    BizSeed.claim(AppHarness.server(), me, placeId, placeName, 25.0339, 121.5645);
    BizSeed.card(AppHarness.server(), me, "4242");
    ServiceManager.getInstance(activity).settings.loadUser(null);
    AppHarness.waitFor(() -> AccountStore.getCurrentUser().isBiz);
    ProfileApi.getClaimedPlaces(me).then(new ResponseHandler<List<GeoInfo>>() {
      @Override public void onResult(List<GeoInfo> places) { CampaignUtils.saveClaimedPlaces(places); }
    });
    AppHarness.waitFor(() -> CampaignUtils.loadClaimedPlaces().stream().anyMatch(g -> placeId.equals(g.place.id)));
    return activity;
  }

  /**
   * From the ads builder (the profile's button opens it), past its intro and the currency,
   * a visit campaign is made at the claimed place (area, name, bid and budget), previewed,
   * confirmed and listed; its dashboard shows it running today, in the place's zone.
   */
  @Test
  public void visitCampaignIsMadeAndListed() {
    TalratoActivity activity = startAsBusiness("plc-cafe", "Cafe Tamsui");
    AdsBuilderPage.show(AppHarness.homeMap(activity));
    IntroPage intro = AppHarness.top(activity, IntroPage.class);
    intro.getView().findViewById(R.id.button_get_started).performClick();
    AdsBuilderPage ads = AppHarness.top(activity, AdsBuilderPage.class);
    ads.getView().findViewById(R.id.button_create_visit_campaign).performClick();

    // no currency yet: the first one offered is chosen
    AppHarness.top(activity, SelectCurrencyPage.class);
    tapMenu(activity, 0);
    VisitCampaignCreatePage create = AppHarness.top(activity, VisitCampaignCreatePage.class);
    assertTrue(AccountStore.getCurrentUser().profile.currency.length() > 0);

    create.getView().findViewById(R.id.textview_select_area).performClick();
    BizAreaSelectionPage area = AppHarness.top(activity, BizAreaSelectionPage.class);
    area.getView().findViewById(R.id.textview_location).performClick();
    ClaimedGeoinfoPickPage pick = AppHarness.top(activity, ClaimedGeoinfoPickPage.class);
    RecyclerView places = pick.getView().findViewById(R.id.listview);
    AppHarness.waitFor(() -> places.getAdapter().getItemCount() == 1);
    row(places, 0).performClick();
    AppHarness.waitFor(() -> ((ClaimedGeoinfoPickPage.GeoInfoAdapter) places.getAdapter()).selected != null);
    tapMenu(activity, R.id.menu_done);
    AppHarness.top(activity, BizAreaSelectionPage.class);
    tapMenu(activity, R.id.menu_confirm);
    AppHarness.top(activity, VisitCampaignCreatePage.class);

    ((EditText) create.getView().findViewById(R.id.edittext_name)).setText("Coffee week");
    ((EditText) create.getView().findViewById(R.id.bid_input_widget).findViewById(R.id.edittext_amount)).setText("2");
    ((EditText) create.getView().findViewById(R.id.budget_input_widget).findViewById(R.id.edittext_amount)).setText("50");
    create.getView().findViewById(R.id.button_next).performClick();

    VisitCampaignPreviewPage preview = AppHarness.top(activity, VisitCampaignPreviewPage.class);
    View confirm = preview.getView().findViewById(R.id.button_confirm);
    AppHarness.waitFor(confirm::isEnabled);
    confirm.performClick();

    CampaignListPage list = AppHarness.top(activity, CampaignListPage.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Coffee week"));
    SimpleDateFormat day = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
    day.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
    String today = day.format(new Date());
    row(list.getView().findViewById(R.id.listview), 1).performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(today + " - " + today));
    assertFalse(AppHarness.visibleTexts().contains(activity.getString(R.string.campaign_completed, "100%")));
  }

  /** A currency that the app doesn't offer, such as the phone's own, starts the picker on US dollars, listed once. */
  @Test
  public void unofferedCurrencyStartsThePickerOnDollars() {
    TalratoActivity activity = AppHarness.startAsGuest();
    Bundle args = new Bundle();
    args.putString("data", "CHF");
    SelectCurrencyPage page = AppHarness.open(activity, new SelectCurrencyPage(), args);
    RecyclerView list = page.getView().findViewById(R.id.listview);
    SelectCurrencyPage.CurrencyAdapter adapter = (SelectCurrencyPage.CurrencyAdapter) list.getAdapter();
    Currency usd = Currency.getInstance("USD");
    assertEquals(usd, adapter.getItem(1));
    int dollars = 0;
    for (int i = 0; i < adapter.getItemCount(); i++) if (usd.equals(adapter.getItem(i))) dollars++;
    assertEquals(1, dollars);
  }

  /**
   * An amount set on a phone whose locale writes a decimal comma keeps its value, and a
   * decimal digit is retyped in place.
   */
  @Test
  public void amountsKeepTheirValue() {
    TalratoActivity activity = AppHarness.startAsGuest();
    Locale locale = Locale.getDefault();
    Locale.setDefault(Locale.GERMANY);
    try {
      CurrencyInputWidget bid = LayoutInflater.from(activity).inflate(R.layout.visit_campaign_page, null).findViewById(R.id.bid_input_widget);
      bid.setAmount(2.5);
      assertEquals(2.5, bid.getAmount(), 1e-9);
      EditText amount = bid.findViewById(R.id.edittext_amount);
      amount.getText().replace(2, 3, "7");
      assertEquals("2.70", amount.getText().toString());
      assertEquals(2.7, bid.getAmount(), 1e-9);
    } finally {
      Locale.setDefault(locale);
    }
  }

  /**
   * A campaign needs a name, and its budget must cover the server's least budget for
   * the place over the scheduled days; nothing is previewed until both hold.
   */
  @Test
  public void campaignNeedsANameAndABudgetForItsDays() {
    TalratoActivity activity = startAsBusiness("plc-bakery", "Bakery Lane");
    AccountStore.getCurrentUser().profile.currency = "USD";
    AdsBuilderPage ads = new AdsBuilderPage();
    MiscPrefs.getInstance(activity).resetTutorial("ads_builder");
    AppHarness.open(activity, ads, null);
    ads.getView().findViewById(R.id.button_create_visit_campaign).performClick();
    VisitCampaignCreatePage create = AppHarness.top(activity, VisitCampaignCreatePage.class);
    View page = create.getView();

    ((EditText) page.findViewById(R.id.bid_input_widget).findViewById(R.id.edittext_amount)).setText("2");
    ((EditText) page.findViewById(R.id.budget_input_widget).findViewById(R.id.edittext_amount)).setText("5");
    page.findViewById(R.id.button_next).performClick();
    AppHarness.idle();
    assertTrue(((EditText) page.findViewById(R.id.edittext_name)).getError() != null);

    // the stand-in's least daily budget is 10 bids of 1.00: a lifetime budget of 5 for a day is refused
    ((EditText) page.findViewById(R.id.edittext_name)).setText("Bread day");
    ((RadioButton) page.findViewById(R.id.radiobutton_lifetime_budget)).setChecked(true);
    page.findViewById(R.id.textview_select_area).performClick();
    BizAreaSelectionPage area = AppHarness.top(activity, BizAreaSelectionPage.class);
    area.getView().findViewById(R.id.textview_location).performClick();
    ClaimedGeoinfoPickPage pick = AppHarness.top(activity, ClaimedGeoinfoPickPage.class);
    RecyclerView places = pick.getView().findViewById(R.id.listview);
    AppHarness.waitFor(() -> places.getAdapter().getItemCount() > 0);
    row(places, 0).performClick();
    tapMenu(activity, R.id.menu_done);
    AppHarness.top(activity, BizAreaSelectionPage.class);
    tapMenu(activity, R.id.menu_confirm);
    AppHarness.top(activity, VisitCampaignCreatePage.class);
    TextView budgetError = page.findViewById(R.id.budget_input_widget).findViewById(R.id.textview_error);
    AppHarness.waitFor(() -> budgetError.getVisibility() == View.VISIBLE);
    page.findViewById(R.id.button_next).performClick();
    AppHarness.idle();
    assertTrue(top(activity) instanceof VisitCampaignCreatePage);

    ((EditText) page.findViewById(R.id.budget_input_widget).findViewById(R.id.edittext_amount)).setText("10");
    page.findViewById(R.id.button_next).performClick();
    AppHarness.top(activity, VisitCampaignPreviewPage.class);
  }

  /** A running visit campaign at the place, made with the app's own call. */
  private static Campaign addCampaign(String placeId, String name) {
    Campaign c = new Campaign();
    c.type = "v";
    c.name = name;
    c.place.id = placeId;
    c.schedule.timeZone = "UTC";
    c.schedule.startDate = c.schedule.endDate = System.currentTimeMillis();
    c.schedule.days.addAll(CampaignDayPicker.DAY_INDICES);
    c.budget.currency = "USD";
    c.budget.bid = 1;
    c.budget.total = 20;
    AtomicReference<Campaign> made = new AtomicReference<>();
    CampaignApi.addCampaign(c).then(new ResponseHandler<Campaign>() {
      @Override public void onResult(Campaign campaign) { made.set(campaign); }
    });
    AppHarness.waitFor(() -> made.get() != null);
    return made.get();
  }

  /**
   * The ads builder's dashboard lists the campaign; its page shows the campaign's insights,
   * and pausing it (the dashboard's pause item) reaches the server and the list.
   */
  @Test
  public void dashboardShowsAndPausesACampaign() {
    TalratoActivity activity = startAsBusiness("plc-tea", "Tea House");
    Campaign campaign = addCampaign("plc-tea", "Tea time");
    MiscPrefs.getInstance(activity).resetTutorial("ads_builder");
    AdsBuilderPage ads = AppHarness.open(activity, new AdsBuilderPage(), null);
    View dashboard = ads.getView().findViewById(R.id.textview_dashboard);
    AppHarness.waitFor(dashboard::isSelected);
    dashboard.performClick();

    CampaignListPage list = AppHarness.top(activity, CampaignListPage.class);
    RecyclerView rows = list.getView().findViewById(R.id.listview);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Tea time"));
    row(rows, 1).performClick();
    CampaignDashboardPage page = AppHarness.top(activity, CampaignDashboardPage.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().stream().anyMatch(t -> t.equals("+0 " + activity.getString(R.string.insights_store_visits))));

    CampaignUtils.changeCampaignStatus(page, campaign, null);
    AppHarness.waitFor(() -> campaign.status == 2);
    page.handleBackPress();
    AppHarness.top(activity, CampaignListPage.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.campaign_dashboard_filter_paused)));
  }

  /**
   * The place picked in the insights page's list shows its items, which count the views of
   * others; a view that the business itself makes is not recorded.
   */
  @Test
  public void placeInsightsCountOthersViews() {
    TalratoActivity activity = startAsBusiness("plc-books", "Book Nook");
    String me = AccountStore.getCurrentUserId();
    BizSeed.placeView(AppHarness.server(), me, "plc-books", "another-user");
    InsightApi.addInsightRecord(me, "110", null, null, "plc-books", null);
    // My account > Insights opens on the profile; the place is picked from the title's list
    InsightsPage.openForPlaces(AppHarness.homeMap(activity), CampaignUtils.loadClaimedPlaces());
    InsightsPage page = AppHarness.top(activity, InsightsPage.class);
    AppHarness.clickText(activity.getString(R.string.insights_your_profile));
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("Book Nook"));
    AppHarness.clickText("Book Nook");
    View views = page.getView().findViewById(R.id.geoInfo_views_insight_item);
    AppHarness.waitFor(() -> views.isShown() && views.getGlobalVisibleRect(new Rect())
        && AppHarness.visibleTexts().contains("+1 " + activity.getString(R.string.insights_geoinfo_views)));
  }

  /** A campaign action the server blocks is told to the user. */
  @Test
  public void blockedCampaignActionIsTold() {
    TalratoActivity activity = AppHarness.startAsGuest();
    LocalBroadcasts.sendLocal(activity, new Intent("com.talrato.moment.CampaignActionBlocked"));
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.campaign_action_blocked)));
  }

  /** Clicks the view that shows the text, in the top page. */
  private static void tapText(TalratoActivity activity, String text) {
    View view = AppHarness.find(top(activity).getView(), text);
    if (view == null) throw new AssertionError("no view shows " + text);
    view.performClick();
  }

  /**
   * The payment methods list the saved card; a new card goes to the payment processor, which
   * can't be reached here, and the page says there is a payment issue.
   */
  @Test
  public void newCardNeedsThePaymentProcessor() {
    TalratoActivity activity = startAsBusiness("plc-shop", "Corner Shop");
    PaymentFragment.newInstance(AppHarness.homeMap(activity), 0);
    AppHarness.top(activity, PaymentFragment.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("4242"));
    tapText(activity, activity.getString(R.string.add_credit_card));

    AddCreditCardPage add = AppHarness.top(activity, AddCreditCardPage.class);
    ((EditText) add.getView().findViewById(R.id.edittext_card_number)).setText("4242424242424242");
    ((EditText) add.getView().findViewById(R.id.edittext_card_expiry)).setText("12/99");
    ((EditText) add.getView().findViewById(R.id.edittext_card_cvc)).setText("123");
    View save = add.getView().findViewById(R.id.button_save);
    assertTrue(save.isEnabled());
    save.performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.payment_issue_desc)));
    assertTrue(top(activity) instanceof AddCreditCardPage);
  }

  /**
   * An edited card is saved before the old one is deleted; when that delete fails (another phone
   * deleted the old card first), the edited card is listed all the same.
   */
  @Test
  public void editedCardIsListedWhenTheOldOneCantBeDeleted() {
    TalratoActivity activity = startAsBusiness("plc-kiosk", "Kiosk");
    CampaignUtils.clearCreditCards(); // the cards that an earlier test's phone kept in memory
    PaymentFragment.newInstance(AppHarness.homeMap(activity), 0);
    PaymentFragment payment = AppHarness.top(activity, PaymentFragment.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains("4242"));
    PaymentMethodsPage methods = (PaymentMethodsPage) payment.getChildFragmentManager().getFragments().stream()
        .filter(f -> f instanceof PaymentMethodsPage).findFirst().get();
    CreditCard old = methods.getPrimaryCard();
    AtomicReference<CreditCard> edited = new AtomicReference<>();
    PaymentApi.deleteCreditCard(old.id).then(new ResponseHandler<String>() {
      @Override public void onResult(String id) {
        PaymentApi.addCreditCard("tok_edited").then(new ResponseHandler<CreditCard>() {
          @Override public void onResult(CreditCard card) { edited.set(card); }
        });
      }
    });
    AppHarness.waitFor(() -> edited.get() != null);

    // the edit page's result once its card is saved
    AddCreditCardPage.startEditCard(payment, old, true);
    AddCreditCardPage edit = AppHarness.top(activity, AddCreditCardPage.class);
    Bundle result = edit.getArguments();
    result.putParcelable("data", Parcels.wrap(edited.get()));
    edit.finishWithResult(Activity.RESULT_OK, result);
    AppHarness.waitFor(() -> CampaignUtils.loadCreditCards().contains(edited.get()));
  }

  /** The transactions tab lists what the campaigns cost. */
  @Test
  public void transactionsListCampaignCharges() {
    TalratoActivity activity = startAsBusiness("plc-deli", "Deli");
    Campaign campaign = addCampaign("plc-deli", "Lunch rush");
    String charge = BizSeed.charge(AppHarness.server(), AccountStore.getCurrentUserId(), campaign.id, 300);
    PaymentFragment.newInstance(AppHarness.homeMap(activity), 1);
    AppHarness.top(activity, PaymentFragment.class);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.transaction) + " " + charge));
  }
}
