/*
 * Hosts the private-share screen: a child tab bar with the followings tab and the inbox tab, plus
 * a send button. refresh reads the current tab's selection, chosen users or chosen inbox, and
 * enables the button only when something is selected. Both child tabs call refresh on this page,
 * which keeps the button in step. Clicks go to SendClickListener and the "StartSendMail" broadcast
 * to StartSendMailReceiver, both built with this page; the receiver is live between onStart and
 * onStop.
 */
package com.talrato.moment.ui.share;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.tab.TalratoTabBar;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.model.Contact;
import com.talrato.moment.model.Inbox;
import com.talrato.moment.model.Mail;
import com.talrato.moment.model.MailItem;

import java.util.List;

public class SharePrivatePage extends TabContentView {
    public static final String TAG = SharePrivatePage.class.getSimpleName();
    private Button sendButton;
    TalratoTabBar tabBar;

    final Mail mailFactory = new Mail();

    List<Contact> selectedUsers;
    Inbox selectedInbox;
    MailItem selectedTarget;

    private final BroadcastReceiver startSendReceiver = new StartSendMailReceiver(this);

    @Override
    public final void refresh() {
        boolean enabled = false;
        // Tab 0 is followings and tab 1 the inbox; any other index leaves the button disabled.
        switch (tabBar.getCurrentTabIndex()) {
        case 0:
            // Keeps the tab's live chosen-users list, not a copy.
            selectedUsers = ((ShareFollowingsPage) tabBar.getCurrentContentView()).getChosenUsers();
            enabled = !selectedUsers.isEmpty();
            break;
        case 1:
            selectedInbox = ((ShareInboxPage) tabBar.getCurrentContentView()).getSelectedInbox();
            enabled = selectedInbox != null;
            break;
        }
        // Colour and clickability always change together, so a disabled button ignores taps.
        sendButton.setBackgroundColor(getResources().getColor(enabled ? R.color.share_private_button
                : R.color.share_private_button_unselect));
        sendButton.setClickable(enabled);
    }

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.share_private_page, parent, false);

        Bundle argument = getArguments();
        // Only key presence is checked, so an argument holding null still counts.
        boolean hasSelectedUsers = argument.containsKey("users");
        boolean hasSelectedInbox = argument.containsKey("inbox");

        // A "users" key selects tab 0 even if "inbox" is also present, "inbox" alone selects 1,
        // and neither passes -1.
        tabBar = findView(R.id.talrato_child_tab_bar);

        // the first tab holds followings, the second the inbox
        tabBar.attach2(this).setCurrentTab(hasSelectedUsers ? 0 : hasSelectedInbox ? 1 : -1);

        sendButton = findView(R.id.share_private_send_button);
        sendButton.setOnClickListener(sendClickListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop.
        listenForBroadcasts(startSendReceiver, "com.talrato.moment.StartSendMail");
    }

    @Override
    public void onStop() {
        super.onStop();

        AppContext.getBroadcaster().unregister(startSendReceiver);
    }

    private final View.OnClickListener sendClickListener = new SendClickListener(this);
}
