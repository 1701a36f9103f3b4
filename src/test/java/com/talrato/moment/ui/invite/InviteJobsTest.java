/*
 * Robolectric tests of the invite-friends pages: matching phone contacts against the app's users,
 * matching local numbers, the default dialling code for an entered number, the Facebook tab, and
 * follow state on a friend's row. Contacts come from the nested PhoneContacts or LocalContacts
 * provider, registered under the contacts authority with READ_CONTACTS granted. Users and their
 * phone numbers are seeded on the harness server. Each contacts test opens InviteFriendsFragment,
 * taps the page's action button to start the lookup, and waits for the expected texts before
 * checking the adapter or rows.
 */
package com.talrato.moment.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.provider.ContactsContract;

import com.talrato.moment.AppHarness;
import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.RecommendUser;
import com.talrato.moment.util.UserUtils;
import com.facebook.Profile;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.Seed;

@RunWith(RobolectricTestRunner.class)
public class InviteJobsTest {

  /**
   * The contacts tab matches the phone's contacts: users of the app to follow, the others to
   * invite by an SMS addressed to them.
   */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void contactsTabListsFriendsOnTheAppAndContactsToInvite() {
    // Registering under ContactsContract.AUTHORITY sends the app's contact queries to the fake
    // provider, and the granted permission lets the page read them.
    Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    TalratoActivity activity = AppHarness.startAsGuest();
    String sam = Seed.user(AppHarness.server(), "sam");
    // Sam Lee's contact number "+886 912-345-678" without spaces and dashes equals this seeded
    // number, so he lands among friends on the app as "sam"; Aunt May matches no user.
    Seed.phone(AppHarness.server(), sam, "+886912345678");

    InviteFriendsFragment invite = AppHarness.open(activity, new InviteFriendsFragment(), null);
    ContactsInvitePage contacts = (ContactsInvitePage) invite.getCurrentPage();
    // The button only appears once the page is ready, and tapping it starts the contacts lookup.
    AppHarness.waitFor(() -> contacts.actionButton.isShown());
    contacts.actionButton.performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().containsAll(Arrays.asList(activity.getString(R.string.friends_on_talrato), "sam")));
    RecommendFriendsAdapter list = contacts.adapter;
    // The invite group is located by its header title, and its children are scanned for Aunt May
    // by name.
    int invites = list.indexOfGroup(activity.getString(R.string.invite_friends));
    boolean mayListed = false;
    for (int i = 0; i < list.getChildCount(invites); i++) mayListed |= "Aunt May".equals(((RecommendUser) list.getChild(invites, i)).name);
    assertTrue(mayListed);

    // her invite button offers an SMS, which opens addressed to her number
    View row = (View) AppHarness.find(contacts.getView(), "Aunt May").getParent();
    while (row.findViewById(R.id.button_action) == null) row = (View) row.getParent();
    row.findViewById(R.id.button_action).performClick();
    // Idling lets the chooser dialog appear before its list is read.
    AppHarness.idle();
    ListView menu = AppHarness.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    for (int i = 0; i < menu.getAdapter().getCount(); i++) {
      // The entry whose text equals the SMS string is clicked; getChildAt(i) relies on every entry
      // being laid out.
      if (activity.getString(R.string.sms).equals(String.valueOf(menu.getAdapter().getItem(i)))) menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
    }
    // The SMS address is Aunt May's "+886 922-000-111" with spaces and dashes removed.
    Intent sms = shadowOf(activity).getNextStartedActivity();
    assertEquals(Uri.parse("smsto:+886922000111"), sms.getData());
  }

  /** A contact's local number, with no country code, is matched in the phone's own country. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void contactsLocalNumberIsMatchedInThePhonesCountry() {
    // LocalContacts gives Sam "212-555-0100", which reaches the seeded "+12125550100" only once
    // the phone's own country code "+1" is put in front of its digits.
    Robolectric.setupContentProvider(LocalContacts.class, ContactsContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    TalratoActivity activity = AppHarness.startAsGuest();
    Seed.phone(AppHarness.server(), Seed.user(AppHarness.server(), "sam"), "+12125550100");

    InviteFriendsFragment invite = AppHarness.open(activity, new InviteFriendsFragment(), null);
    ContactsInvitePage contacts = (ContactsInvitePage) invite.getCurrentPage();
    AppHarness.waitFor(() -> contacts.actionButton.isShown());
    contacts.actionButton.performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().containsAll(Arrays.asList(activity.getString(R.string.friends_on_talrato), "sam")));
  }

  /** A number entered without picking a country goes with the phone's own dialling code. */
  @Test
  public void phoneNumberWithoutAPickedCountryGoesWithTheLocalDialCode() {
    TalratoActivity activity = AppHarness.startAsGuest();
    PhoneNumberPage page = AppHarness.open(activity, new PhoneNumberPage(), null);
    ((EditText) AppHarness.view(activity, R.id.dialog_edittext_phone_number)).setText("2125550100");
    AppHarness.view(activity, R.id.dialog_button_ok).performClick();
    // The page removing itself marks the number as submitted.
    AppHarness.waitFor(() -> !page.isAdded());
    assertEquals("+1", AccountStore.getCurrentUser().profile.countryCode);
  }

  /** The Facebook tab logs in with the phone's Facebook account, stores its id and asks for matching friends. */
  @Test
  public void facebookTabStoresTheFacebookId() {
    Application app = RuntimeEnvironment.getApplication();
    // An account of this type on the phone's AccountManager is what the tab logs in with.
    shadowOf(AccountManager.get(app)).addAccount(new Account("lin@fb.example", "com.facebook.auth.login"));
    TalratoActivity activity = AppHarness.startAsGuest();
    String me = AccountStore.getCurrentUser().id;

    InviteFriendsFragment invite = AppHarness.open(activity, new InviteFriendsFragment(), null);
    // Index 1 is the Facebook tab, and the wait below confirms its title before the page is cast.
    invite.viewPager.setCurrentItem(1);
    AppHarness.waitFor(() -> AppHarness.visibleTexts().contains(activity.getString(R.string.invite_facebook_friends)));
    InviteFacebookFragment facebook = (InviteFacebookFragment) invite.getCurrentPage();
    facebook.getView().findViewById(R.id.button_action).performClick();
    // Both the SDK's current profile and the server's stored id have to be present before they are
    // compared.
    AppHarness.waitFor(() -> Profile.getCurrentProfile() != null && !Seed.facebookId(AppHarness.server(), me).isEmpty());
    assertEquals(Profile.getCurrentProfile().getId(), Seed.facebookId(AppHarness.server(), me));
  }

  /** A follow made elsewhere, as on a profile, shows on that friend's row, whichever row it is. */
  @Test
  @Config(qualifiers = "w360dp-h640dp")
  public void followMadeElsewhereShowsOnTheFriendsRow() {
    Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    TalratoActivity activity = AppHarness.startAsGuest();
    // two users share Sam's number, so the friends' group holds two rows
    for (String name : new String[] { "sam", "tia" }) Seed.phone(AppHarness.server(), Seed.user(AppHarness.server(), name), "+886912345678");

    InviteFriendsFragment invite = AppHarness.open(activity, new InviteFriendsFragment(), null);
    ContactsInvitePage contacts = (ContactsInvitePage) invite.getCurrentPage();
    AppHarness.waitFor(() -> contacts.actionButton.isShown());
    contacts.actionButton.performClick();
    AppHarness.waitFor(() -> AppHarness.visibleTexts().containsAll(Arrays.asList("sam", "tia")));
    // The follow targets child 1 of group 0, the second friend, and goes through UserUtils rather
    // than the row's own button.
    UserUtils.follow(activity, (RecommendUser) contacts.adapter.getChild(0, 1), null);
    // the group's header is row 0, so its second friend is row 2
    AppHarness.waitFor(() -> ((RecommendFriendsAdapter.FollowViewHolder) contacts.listView.findViewHolderForAdapterPosition(2)).action.isSelected());
  }

  /** The phone's contacts: Sam, who uses the app, and Aunt May, who doesn't. */
  public static class PhoneContacts extends ContentProvider {
    /**
     * Returning true marks the provider as loaded.
     */
    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // The contact list returns two rows with ids "1" and "2", both flagged as having a number.
      if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
        MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER });
        c.addRow(new Object[] { "1", "Sam Lee", "1" });
        c.addRow(new Object[] { "2", "Aunt May", "1" });
        return c;
      }
      // Every other query is a number lookup, answered by args[0]: id "1" gets Sam's number and
      // any other id Aunt May's; a query without selection args would throw here.
      MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
      c.addRow(new Object[] { "1".equals(args[0]) ? "+886 912-345-678" : "+886 922-000-111" });
      return c;
    }

    /**
     * Nothing else is supported: no type, nothing inserted, and no rows changed.
     */
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /** The same contacts, with local numbers written without the country code. */
  public static class LocalContacts extends PhoneContacts {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // The contact list is taken from the parent, so only the numbers differ from PhoneContacts.
      if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) return super.query(uri, projection, selection, args, sortOrder);
      MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER });
      c.addRow(new Object[] { "1".equals(args[0]) ? "212-555-0100" : "212-555-0199" });
      return c;
    }
  }
}
