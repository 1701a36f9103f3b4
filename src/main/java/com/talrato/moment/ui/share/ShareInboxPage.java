/*
 * Lists the user's mail inboxes as the second tab of SharePrivatePage and tracks the one chosen as
 * the send target. On creation the parent's "inbox" argument is matched to an entry of the loaded
 * list, and InboxClickListener receives this page to change the choice. refresh and onResume both
 * ask the parent to update its send button from getSelectedInbox.
 */
package com.talrato.moment.ui.share;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.tab.TabContentView;
import com.talrato.moment.model.Inbox;

import java.util.List;

public class ShareInboxPage extends TabContentView {
    private static final String TAG = ShareInboxPage.class.getSimpleName();
    private ListView inboxListView;
    Inbox selectedInbox;

    @Override
    public final void refresh() {
        ((ArrayAdapter<?>) inboxListView.getAdapter()).notifyDataSetChanged();
        ((SharePrivatePage) getParentFragment()).refresh();
    }

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle savedInstanceState) {
        inflateContent(R.layout.share_inbox_page, parent, false);

        List<Inbox> inboxList = Talrato.data.mails.getInboxes();

        Inbox inbox = getParentFragment().getArguments().getParcelable("inbox");
        // Stays null when there is no "inbox" argument or no id matches, which leaves the parent's
        // send button disabled.
        selectedInbox = null;
        if (inbox != null) {
            for (Inbox i : inboxList) {
                // A match by reference or by id keeps the list's own instance rather than the
                // unparcelled argument.
                if (i == inbox || i.id.equals(inbox.id)) {
                    selectedInbox = i;
                    break;
                }
            }
        }

        inboxListView = findView(R.id.share_inbox_page_listview);
        inboxListView.setAdapter(new InboxAdapter(this, inboxList));
        inboxListView.setOnItemClickListener(new InboxClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SharePrivatePage) getParentFragment()).refresh();
    }

    public final Inbox getSelectedInbox() {
        return selectedInbox;
    }
}
