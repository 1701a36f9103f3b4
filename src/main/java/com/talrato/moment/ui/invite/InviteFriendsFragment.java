/*
 * Hosts the find-friends screen with a contacts tab and a Facebook tab, and sends invitations by
 * SMS or email. A page calls setUser to pick a target user, which opens a context menu on the
 * pager. The menu offers SMS and/or email depending on which of the user's contact fields are
 * non-empty. Choosing an item launches an invite whose text includes the current account's uid.
 */
package com.talrato.moment.ui.invite;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.app.ShareCompat;

import com.talrato.moment.R;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.widget.TabPagerAdapter;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabFragment;

public class InviteFriendsFragment extends HapticTabFragment {
    public static final String TAG = "c";

    private User selectedUser;
    /**
     * Tagging items with this fragment's hash lets onContextItemSelected ignore selections made in
     * other fragments' menus, which Android can deliver here too. Those selections go to super.
     */
    private final int menuGroupId = hashCode();

    @Override
    public void onActionBarReady(final HapticActionBar actionBar) {
        super.onActionBarReady(actionBar);

        actionBar.setTitle(R.string.find_friends);
    }

    @Override
    public TabPagerAdapter.TabItem[] createTabs() {
        return new TabPagerAdapter.TabItem[] {
            TabPagerAdapter.create(getContext(), new ContactsInvitePage(), R.string.contacts),
            TabPagerAdapter.create(getContext(), new InviteFacebookFragment(), R.string.facebook),
        };
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // selectedUser must already be set by setUser. If both phone and email are empty, this
        // fragment adds no items.
        if (!TextUtils.isEmpty(selectedUser.profile.phone))
            menu.add(this.menuGroupId, 1, 0, getString(R.string.sms));

        if (!TextUtils.isEmpty(selectedUser.profile.email))
            menu.add(this.menuGroupId, 2, 0, getString(R.string.email));
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        if (item.getGroupId() != menuGroupId)
            return super.onContextItemSelected(item);

        final User user = AccountStore.getCurrentUser();
        // Item IDs 1 and 2 match the SMS and email items added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 1: //Send SMS
                try {
                    // The first attempt addresses the SMS to the selected phone. If launching
                    // throws, for example when no app handles the intent, a fallback without a
                    // recipient is tried. Its body uses the email-invite text with both uids, and
                    // a failure there is swallowed.
                    startActivity(new Intent(Intent.ACTION_VIEW)
                            .setDataAndType(Uri.parse("smsto:" + selectedUser.profile.phone), "vnd.android-dir/mms-sms")
                            .putExtra("sms_body", getString(R.string.invite_get_talrato, user.uid)));
                }
                catch (final Exception e) {
                    try {
                        final Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setType("vnd.android-dir/mms-sms");
                        it.putExtra("sms_body", getString(R.string.invite_email_content, selectedUser.uid, user.uid));
                        startActivity(it);
                    }
                    catch (final Exception ignored) {
                    }
                }
                break;

            case 2: //Send Email
                // The email opens through a chooser with the RFC 822 message type, addressed to
                // the selected user's email.
                ShareCompat.IntentBuilder.from(getActivity())
                   .setType("message/rfc822")
                   .addEmailTo(selectedUser.profile.email)
                   .setSubject(getString(R.string.invite_email_title, user.uid))
                   .setText((CharSequence) getString(R.string.invite_email_content, selectedUser.uid, user.uid))
                   .setChooserTitle(R.string.feedback)
                   .startChooser();
                break;

            default:
                return super.onContextItemSelected(item);
        }

        // Returning true marks the item as handled, so the menu event goes no further.
        return true;
    }

    public void setUser(final User user) {
        // The user is stored before the menu opens because onCreateContextMenu reads selectedUser
        // to decide which items to add.
        selectedUser = user;
        showContextMenu(viewPager);
    }
}
