/*
 * Hosts the notification list with swipe-to-refresh and an empty-state message. The list is
 * rebuilt from the notification service's items when the view is made, when a refresh reports
 * true, and when a NotificationAdded broadcast arrives. NotificationUpdated only redraws the rows.
 * The receiver lives from onStart to onStop, and the service is flushed on each pause.
 */
package com.talrato.moment.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.callback.ResultCallback;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.market.RedeemPage;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.talrato.moment.widget.WarningMessageView;

import java.util.ArrayList;

public class NotificationPage extends LayerFragment {
    public static final String TAG = NotificationPage.class.getSimpleName();

    @BindView(R.id.notification_page_swipe_container)
    SwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.notification_page_listview)
    RecyclerView mListView;
    @BindView(R.id.warning_message_view)
    WarningMessageView mWarningMessageView;


    private NotificationAdapter adapter;

    /**
     * Held in fields so the same callback and listener objects are reused for every refresh.
     */
    private final ResultCallback<Boolean> refreshCallback = this::handleFetchResult;

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = this::stopRefreshIfIdle;

    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.talrato.moment.NotificationAdded":
                    reloadNotifications();
                    break;
                case "com.talrato.moment.NotificationUpdated":
                    redrawList();
                    break;
            }
        }
    };

    private void onRefreshFinished(Boolean result) {
        mSwipeContainer.setRefreshing(false);
        // The spinner stops either way, but only a true result reloads the list.
        if (result) {
            reloadNotifications();
        }
    }

    private void handleFetchResult(Boolean result) {
        // The UI update is handed to runWhenAdded instead of running inside the service callback.
        runWhenAdded(() -> onRefreshFinished(result));
    }

    final void stopRefreshIfIdle() {
        // When refresh returns false the spinner is cleared at once. Otherwise onRefreshFinished
        // clears it once refreshCallback fires.
        if (!ServiceLocator.get(getActivity()).notifications.refresh(refreshCallback)) {
            mSwipeContainer.setRefreshing(false);
        }
    }

    private void reloadNotifications() {
        // Replaces the list rather than merging. updateEmptyMessage must run after addAll because it checks
        // adapter.isEmpty.
        adapter.clear();
        adapter.addAll(ServiceLocator.get(getActivity()).notifications.getAll());
        updateEmptyMessage();
    }

    @Override
    protected void setContentView(ViewGroup container, Bundle savedState) {
        inflateView(R.layout.notification_page, container, false);
        mSwipeContainer.setColorSchemeResources(R.color.primary);
        mSwipeContainer.setOnRefreshListener(refreshListener);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
        // The adapter must exist before reloadNotifications, which fills it right away.
        mListView.setAdapter(adapter = new NotificationAdapter(this, new ArrayList<>()));
        reloadNotifications();
    }

    public void redrawList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(notificationReceiver, "com.talrato.moment.NotificationAdded",
                "com.talrato.moment.NotificationUpdated",
                "com.talrato.moment.ChangeProgress"
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending notification changes are flushed to the service each time the page pauses.
        ServiceLocator.get(getActivity()).notifications.flush();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        getToolbar()
            .setTitle(R.string.notification)
            .setIconState(MaterialMenuDrawable.IconState.BURGER)
            .setNavigationOnClickListener(this::onNavigationIconClick)
            .setBackgroundColor(getColorSafe(R.color.primary));
        // Rows are rebound on every resume so read state changed elsewhere shows up.
        redrawList();
    }

    private void onNavigationIconClick(View v) {
        finishHost();
    }

    void updateEmptyMessage() {
        // Must run after the adapter is filled, since it only reads adapter.isEmpty.
        if (adapter.isEmpty()) {
            mWarningMessageView.showMessageResource(R.string.no_notifications);
        }
        else {
            mWarningMessageView.hide();
        }
    }

    void openRedeemPage() {
        this.startFragmentForResult(new RedeemPage(), 1001, null);
    }

}
