/*
 * Shows the redeemable subscriptions as a list with the user's point balance, and runs the
 * subscribe, resubscribe and unsubscribe flows for them. loadContent fetches rewards and the
 * subscription list together behind a loading dialog, and the adapter picks a row layout from each
 * item's status. Row clicks go through the listener set in onCreate, which opens confirmation
 * dialogs that end in subscribe or unsubscribe. The network callbacks post their list and dialog
 * work through runOnUiThread. A broadcast receiver, registered from onAttach to onDetach, patches
 * single rows and refreshes the balance when other parts of the app report changes.
 */
package com.talrato.moment.ui.store;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.Countdown;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.VariantSwitch;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.RewardApi;
import com.talrato.moment.sdk.model.reward.SubscribeResult;
import com.talrato.moment.sdk.model.reward.Subscription;
import com.talrato.moment.sdk.model.reward.UserRewards;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.avatar.AvatarWardrobePage;
import com.talrato.moment.ui.profile.ProfilePage;
import com.talrato.moment.ui.profile.ProfileSettingPage;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class FeaturesPage extends HapticTabChildFragment {
  private static final String logTag = FeaturesPage.class.getSimpleName();

  @BindView(R.id.listview) RecyclerView listView;
  /**
   * Created in onCreate, before the view exists, so its listener is already set when
   * onFragmentCreated attaches it to the list; it starts empty and loadContent fills it.
   */
  SubscriptionAdapter adapter;
  @BindView(R.id.tv_my_points) TextView myPointsTextView;

  public FeaturesPage() {
  }

  @Override
  public void onCreate(@Nullable Bundle savedState) {
    super.onCreate(savedState);

    adapter = new SubscriptionAdapter(this, Lists.newArrayList());
    // Routes row actions to dialogs; each dialog's confirm callback leads to subscribe or
    // unsubscribe on this page.
    SubscriptionAdapter.SubscriptionActionListener listener = new SubscriptionAdapter.SubscriptionActionListener() {
      @Override
      public void onItemClick(Subscription item) {
        AnalyticsHelper.logEventWithLabel("Redeem", "Click", item.type.id);
        // The avatar item opens the wardrobe instead of a purchase; the parent fragment must be a
        // LayerFragment or the cast throws.
        if (Subscription.Type.AVATAR_FIT == item.type) {
          AnalyticsHelper.logEvent("Redeem", "AvatarWardrobe");
          AvatarWardrobePage.open((LayerFragment) getParentFragment());
        } else if (2 != item.status && (!AccountStore.getCurrentUser().isBiz || Subscription.Type.PROMOTE.equals(item.type))) {
          // A positive expiringOn picks the resubscribe dialog, and zero or less picks the
          // subscribe-feature dialog; both confirm callbacks call subscribe with the same item.
          if (item.expiringOn > 0) {
            showDialog(SubscriptionDialogs.createResubscribeDialog(getContext(), item, () -> resubscribe(item)));
          } else {
            showDialog(SubscriptionDialogs.createSubscribeFeatureDialog(getContext(), item, () -> subscribeNow(item)));
          }
        } else {
          showDialog(SubscriptionDialogs.createPremiumDialog(getContext()));
        }
      }

      @Override
      public void onUnsubscribe(@NonNull Subscription item) {
        // Unsubscribing takes two confirmations: this dialog, then the confirm widget, before
        // unsubscribe runs.
        showDialog(SubscriptionDialogs.createUnsubscribeDialog(getContext(), item, () -> showUnsubscribeConfirm(item)));
      }

      private void resubscribe(Subscription item) {
        subscribe(item);
      }

      private void subscribeNow(Subscription item) {
        subscribe(item);
      }

      private void showUnsubscribeConfirm(Subscription item) {
        showWidget(SubscriptionDialogs.createUnsubscribeConfirm(getContext(), () -> unsubscribeNow(item)));
      }

      private void unsubscribeNow(Subscription item) {
        unsubscribe(item);
      }
    };

    adapter.setListener(listener);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.features_page;
  }

  @Override
  public void onFragmentCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onFragmentCreated(view, savedInstanceState);
    setScreenName("Points_Redeem");

    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setItemAnimator(new DefaultItemAnimator());
    listView.addItemDecoration(new AppRecyclerView.EdgeSpacingDecoration(ViewUtils.dpToPixels(24.0f), false, true));
    listView.setAdapter(adapter);

    myPointsTextView.setOnClickListener(this::onMyPointsClick);

    // Shows the balance cached in AccountStore right away; the rewards response and the
    // UserRewardsChanged broadcast both call showPoints again later.
    showPoints();
  }

  private void onMyPointsClick(View view) {
    AnalyticsHelper.logEvent("Store", "MyPoints");
    // Same destination as the Sure button of the insufficient-points dialog.
    PurchasePointsFragment.prepareFragment(FeaturesPage.this);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Listens for the two actions handled in updateReceiver while the fragment is attached;
    // onDetach pairs this registration with a single removal.
    registerReceiver(updateReceiver, "com.talrato.moment.RedeemSubscriptionUpdated", "com.talrato.moment.UserRewardsChanged");
  }

  @Override
  public void onDetach() {
    super.onDetach();
    unregisterReceiver(updateReceiver);
  }

  @Override
  protected void loadContent() {
    // Set before the requests start rather than in their callbacks.
    setLoadCompleted(true);

    // Dismisses the loading dialog once both requests have answered
    Countdown countdown = new Countdown(2).setCallback(this::dismissLoadingDialog);
    LoadingDialog.show(getContext());

    // Each handler below counts down in onResult and in failWith, so the countdown callback runs
    // once both requests have answered.
    ServiceManager.getInstance(getContext()).settings.loadRewards().then(new ResponseHandler<UserRewards>() {
      @Override
      public void onResult(UserRewards result) {
        // The response object itself is not read; showPoints takes the balance from AccountStore.
        runOnUiThread(this::refreshPoints);
        countdown.countDown();
      }

      private void refreshPoints() {
        showPoints();
      }

      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);
        countdown.countDown();
      }
    });

    RewardApi.getSubscriptions().then(new ResponseHandler<List<Subscription>>() {
      @Override
      public void onResult(List<Subscription> result) {
        // In variant A the first AVATAR_FIT item is removed before display; the break stops after
        // one removal, so a list with two such items would keep the second.
        if (VariantSwitch.isVariantA()) {
          for (Iterator<Subscription> iterator = result.iterator(); iterator.hasNext(); ) {
            Subscription item = iterator.next();
            if (Subscription.Type.AVATAR_FIT == item.type) {
              iterator.remove();
              break;
            }
          }
        }
        runOnUiThread(() -> populate(result));
        countdown.countDown();
      }

      private void populate(List<Subscription> result) {
        adapter.addItems(result);
      }

      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);
        countdown.countDown();
      }
    });
  }

  /**
   * The countdown calls this from whichever network callback answers last, so the dismissal is
   * posted to the UI thread.
   */
  private void dismissLoadingDialog() {
    runOnUiThread(LoadingDialog::dismiss);
  }

  /**
   * Shows a loading dialog and sends the subscribe request; on a result it dismisses the dialog
   * and acts on the status, and on failure the base failWith runs before the dialog is dismissed
   * with false.
   */
  public void subscribe(Subscription item) {
    Logger.debug(logTag, "subscribe: " + item);
    LoadingDialog.show(getContext());
    ServiceManager.getInstance(getContext()).settings.subscribe(item).then(new ResponseHandler<SubscribeResult>() {
      @Override
      public void onResult(SubscribeResult result) {
        LoadingDialog.dismiss();
        runOnUiThread(() -> handleResult(result, item));
      }

      private void handleResult(SubscribeResult result, Subscription item) {
        // Status 0 opens the success dialog and 1 the insufficient-points flow; any other status
        // does nothing beyond the dismissal onResult already did.
        switch (result.status) {
          case 0:
            // Contact items point the user to settings and other types to the profile; openProfile
            // makes the same choice when the button is pressed.
            int successMsgResId = Subscription.Type.CONTACT.equals(item.type) ? R.string.feature_subscribed_goto_settings : R.string.feature_subscribed_goto_profile;
            int btnTextResId = Subscription.Type.CONTACT.equals(item.type) ? R.string.goto_settings : R.string.goto_profile;
            showDialog(SubscriptionDialogs.createClaimPlaceDialog(getContext(), successMsgResId, btnTextResId, () -> openProfile(item)));
            break;
          case 1:
            showInsufficientPoints(item.type);
            break;
        }
      }

      private void openProfile(Subscription item) {
        // Only contact items pass a callback, which opens ProfileSettingPage on the fragment found
        // under ProfilePage.TAG.
        runOnFragmentByTag(ProfilePage.TAG, Subscription.Type.CONTACT.equals(item.type) ? this::openProfileSettings : null);
      }

      private void openProfileSettings(LayerFragment profile) {
        profile.startFragment(new ProfileSettingPage());
      }

      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);
        LoadingDialog.dismiss(false);
      }
    });
  }

  /**
   * Same shape as subscribe: status 0 shows the success widget, and any other status shows the
   * generic error toast.
   */
  public void unsubscribe(Subscription item) {
    LoadingDialog.show(getContext());
    ServiceManager.getInstance(getContext()).settings.unsubscribe(item).then(new ResponseHandler<SubscribeResult>() {
      @Override
      public void onResult(SubscribeResult result) {
        LoadingDialog.dismiss();
        runOnUiThread(() -> {
          if (result.status == 0) {
            showWidget(SubscriptionDialogs.createUnsubscribeSuccess(getContext()));
          } else {
            ToastUtils.showUnknownError(getContext());
          }
        });
      }

      @Override
      public void failWith(ResponseException e) {
        super.failWith(e);
        LoadingDialog.dismiss(false);
      }
    });
  }

  /**
   * Broadcast items are matched to rows through adapter.indexOfItem; a subscription not found in
   * the list is ignored.
   */
  private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (intent.getAction()) {
        case "com.talrato.moment.RedeemSubscriptionUpdated":
          String type = intent.getStringExtra("type");
          Subscription item = (Subscription) Parcels.unwrap(intent.getParcelableExtra("data"));
          int index = adapter.indexOfItem(item);
          if (index >= 0) {
            // An expired item resets the row's own instance in place to status 0 and expiringOn 0,
            // which rebinds it as a subscribe row with the plain subscribe text; any other type
            // replaces the row with the broadcast copy.
            if ("expired".equals(type)) {
              item = adapter.getItem(index);
              item.status = 0;
              item.expiringOn = 0;
              adapter.notifyItemChanged(index);
            } else {
              adapter.setItem(index, item);
            }
          }
          break;
        case "com.talrato.moment.UserRewardsChanged":
          showPoints();
          break;
      }
    }
  };

  /**
   * Reads availablePoints from AccountStore at call time instead of taking a value, so it shows
   * whatever AccountStore holds then.
   */
  void showPoints() {
    myPointsTextView.setText(TextDecorator.formatCount(AccountStore.getRewards().availablePoints));
  }

  /**
   * Logs a view event for the four listed types and then offers to buy points; any other type
   * skips the log but still gets the dialog.
   */
  void showInsufficientPoints(final Subscription.Type type) {
    switch (type) {
      case COVER: AnalyticsHelper.logEventWithLabel("Redeem", "ProfileCoverError", "View"); break;
      case ALBUM: AnalyticsHelper.logEventWithLabel("Redeem", "AlbumsError", "View"); break;
      case CONTACT: AnalyticsHelper.logEventWithLabel("Redeem", "ContactError", "View"); break;
      case PROMOTE: AnalyticsHelper.logEventWithLabel("Redeem", "PromoteError", "View"); break;
    }

    final RoundedAppDialog dialog = new RoundedAppDialog(getContext());
    dialog.setDescription(R.string.insufficient_points_to_purchase);
    dialog.setPositiveButton(R.string.sure, () -> onInsufficientPointsConfirmed(type));
    dialog.setNegativeButton(R.string.no);
    showDialog(dialog);
  }

  /**
   * Logs the Sure event matching the type logged in showInsufficientPoints, then opens the points
   * purchase flow.
   */
  private void onInsufficientPointsConfirmed(Subscription.Type type) {
    switch (type) {
      case COVER: AnalyticsHelper.logEventWithLabel("Redeem", "ProfileCoverError", "Sure"); break;
      case ALBUM: AnalyticsHelper.logEventWithLabel("Redeem", "AlbumsError", "Sure"); break;
      case CONTACT: AnalyticsHelper.logEventWithLabel("Redeem", "ContactError", "Sure"); break;
      case PROMOTE: AnalyticsHelper.logEventWithLabel("Redeem", "PromoteError", "Sure"); break;
    }

    PurchasePointsFragment.prepareFragment(FeaturesPage.this);
  }

  /**
   * Fills the parts both row kinds share from the item's type resources; subclasses call
   * super.bind first and then set their expiry text and click handling.
   */
  static class BaseViewHolder extends AppRecyclerView.BaseViewHolder {
    @BindView(R.id.iv_pic) ImageView pic;
    @BindView(R.id.tv_title) TextView title;
    @BindView(R.id.tv_description) TextView description;
    @BindView(R.id.tv_expiring_on) TextView expiringOn;

    public BaseViewHolder(View view) {
      super(view);
    }

    void bind(SubscriptionAdapter adapter, Subscription item) {
      pic.setImageResource(item.type.picResId);
      title.setText(item.type.titleResId);
      description.setText(item.type.descResId);
    }

    /**
     * expiringOn is read as milliseconds since the epoch and formatted with the default locale's
     * date style.
     */
    String formatExpiry(Subscription item) {
      return SimpleDateFormat.getDateInstance().format(new Date(item.expiringOn));
    }
  }

  static class SubscribeViewHolder extends BaseViewHolder {
    @BindView(R.id.tv_cost) TextView cost;
    @BindView(R.id.btn_subscribe) Button subscribe;

    public SubscribeViewHolder(View view) {
      super(view);
    }

    @Override
    void bind(SubscriptionAdapter adapter, Subscription item) {
      super.bind(adapter, item);
      cost.setText(TextDecorator.formatLong((long) item.requiredPoints));
      // The expiry line is only visible for a positive expiringOn, but its text is set either way.
      expiringOn.setVisibility(item.expiringOn > 0 ? View.VISIBLE : View.GONE);
      expiringOn.setText(adapter.getFormattedString(R.string.expiring_on, formatExpiry(item)));
      // Selection only changes how the button looks: status 2 rows stay clickable, and onItemClick
      // then shows the premium dialog.
      subscribe.setSelected(2 != item.status);
      subscribe.setOnClickListener(v -> onSubscribeClick(adapter, item, v));
      // The avatar row hides the cost and uses the lets-go label; other rows show resubscribe only
      // when expiringOn is positive and status is not 2, e.g. status 0 with expiringOn 0 shows
      // subscribe.
      if (Subscription.Type.AVATAR_FIT == item.type) {
        cost.setVisibility(View.GONE);
        subscribe.setText(R.string.lets_go);
      } else {
        subscribe.setText(item.expiringOn > 0 && 2 != item.status ? R.string.resubscribe : R.string.subscribe);
      }
    }

    /**
     * Reads adapter.listener at click time, so it must already be set; onCreate sets it before the
     * adapter is attached.
     */
    private static void onSubscribeClick(SubscriptionAdapter adapter, Subscription item, View v) {
      adapter.listener.onItemClick(item);
    }
  }

  static class UnsubscribeViewHolder extends BaseViewHolder {
    @BindView(R.id.tv_subscribed) TextView subscribed;

    public UnsubscribeViewHolder(View view) {
      super(view);
    }

    @Override
    void bind(SubscriptionAdapter adapter, Subscription item) {
      super.bind(adapter, item);
      // Unlike the subscribe row, this row leaves the expiry line's visibility to its layout and
      // fills it with the renewing-on text.
      subscribed.setOnClickListener(v -> onUnsubscribeClick(adapter, item, v));
      expiringOn.setText(adapter.getFormattedString(R.string.renewing_on, formatExpiry(item)));
    }

    private static void onUnsubscribeClick(SubscriptionAdapter adapter, Subscription item, View v) {
      adapter.listener.onUnsubscribe(item);
    }
  }

  /**
   * The view type is the item's status: 1 builds an unsubscribe row and every other value builds a
   * subscribe row, so a row only switches layout after notifyItemChanged or setItem.
   */
  static class SubscriptionAdapter extends AppRecyclerView.BaseListAdapter<Subscription, AppRecyclerView.BaseViewHolder> {
    SubscriptionActionListener listener;

    public SubscriptionAdapter(Fragment fragment, List<Subscription> items) {
      super(fragment, items);
    }

    @Override
    public int getItemViewType(int position) {
      return getItem(position).status;
    }

    @Override
    public AppRecyclerView.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      int layout = viewType == 1 ? R.layout.redeem_unsubscribe_view : R.layout.redeem_subscribe_view;
      View view = createItemView(parent, layout);
      return viewType == 1 ? new UnsubscribeViewHolder(view) : new SubscribeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppRecyclerView.BaseViewHolder holder, int position) {
      ((BaseViewHolder) holder).bind(this, getItem(position));
    }

    void setListener(SubscriptionActionListener listener) {
      this.listener = listener;
    }

    /**
     * Implemented in onCreate; subscribe rows call onItemClick and unsubscribe rows call
     * onUnsubscribe.
     */
    interface SubscriptionActionListener {
      void onItemClick(Subscription item);
      void onUnsubscribe(@NonNull Subscription item);
    }
  }
}
