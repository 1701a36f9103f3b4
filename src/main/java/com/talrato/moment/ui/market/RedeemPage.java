/*
 * Shows the user's coin balance and a list of promotions whose buttons open another page, claim
 * coins or stay disabled. Setup binds the views, installs an empty RedeemAdapter, shows a loading
 * dialog and requests promotions. The reply is reordered by state and copied into the adapter.
 * While the page is started, a broadcast receiver refreshes the balance from UserSession, and
 * claiming a completed promotion adds coins to the wallet and rewrites that row from the reply.
 */
package com.talrato.moment.ui.market;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.stream.Pipeline;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.rest.ResponseException;
import com.talrato.moment.rest.api.PromotionApi;
import com.talrato.moment.rest.callback.ApiCallback2;
import com.talrato.moment.rest.enums.PromotionState;
import com.talrato.moment.rest.model.PromotionEvent;
import com.talrato.moment.rest.model.PromotionEventResult;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.invite.FindNewFriendPage;
import com.talrato.moment.util.AccountUtil;
import com.talrato.moment.util.ToastHelper;
import com.talrato.moment.widget.AdaptedButton;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.List;

public class RedeemPage extends LayerFragment {

  @Override
  protected void setContentView2(ViewGroup layout, Bundle savedInstanceState) {
    // mCoinTextView and mListView, used on the following lines, belong to this layout, so
    // inflating must come first.
    inflateView(R.layout.redeem_page, layout, false);

    mCoinTextView.setText(String.valueOf(UserSession.coins));
    mListView.setLayoutManager(new LinearLayoutManager(getActivity()));
    mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getActivity()));
    mListView.setItemAnimator(new DefaultItemAnimator());
    mListView.setAdapter(adapter = new RedeemAdapter(this, new ArrayList<>()));

    LoadingDialog.show(getContext());
    showCoins();

    // Failure is routed into onResult with null, so both outcomes dismiss the loading dialog, and
    // a failed request shows an error alert rather than an empty list.
    PromotionApi.getPromotions(new ApiCallback2<List<PromotionEvent>>() {
      @Override
      public void onResult(List<PromotionEvent> promotions) {
        LoadingDialog.dismiss();
        if (promotions != null) {
          showPromotions(promotions);
        } else {
          AlertBuilder.showError(getActivity());
        }
      }

      @Override
      public void onFailure(ResponseException e) {
        onResult(null);
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered only while the page is started and removed in onStop, so credit updates are
    // received just between those two calls.
    registerReceiver(receiver, new String[]{"com.talrato.moment.UpdateUserCredits"});
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(receiver);
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    getToolbar().setTitle(R.string.free_coin).setIconState(MaterialMenuDrawable.IconState.ARROW).setOnNavigationClickListener(this::onNavigationIconClick).setColor(getColorSafe(R.color.market_primary));
  }

  private void onNavigationIconClick(View v) {
    onBackPressed();
  }

  @Override
  public boolean onBackPressed() {
    finishFragment(Activity.RESULT_OK);
    return true;
  }

  /**
   * Reorders the caller's list in place before passing the adapter refresh to runWhenAdded, so the
   * adapter receives the sorted order.
   */
  public void showPromotions(List<PromotionEvent> promotions) {
    sortByState(promotions);
    runWhenAdded(() -> refreshAdapter(promotions));
  }

  private void showCoins() {
    mCoinTextView.setText(String.valueOf(UserSession.coins));
  }

  private void refreshAdapter(List promotions) {
    adapter.clear();
    adapter.addAll(promotions);
  }

  /**
   * ArrayListMultimap keeps insertion order within each state, so the rebuild is stable: [RECEIVED
   * a, COMPLETED b, IN_PROGRESS c, COMPLETED d] becomes [b, d, c, a]. A promotion whose state is
   * none of the three is dropped.
   */
  private void sortByState(List<PromotionEvent> promotions) {
    Multimap<PromotionState, PromotionEvent> groups = ArrayListMultimap.create();
    Pipeline.of(promotions).forEach(promotion -> groupByState(groups, promotion));
    // completed first, then in progress, then received
    promotions.clear();
    promotions.addAll(groups.get(PromotionState.COMPLETED));
    promotions.addAll(groups.get(PromotionState.IN_PROGRESS));
    promotions.addAll(groups.get(PromotionState.RECEIVED));
  }

  private static void groupByState(Multimap<PromotionState, PromotionEvent> groups, PromotionEvent promotion) {
    groups.put(promotion.state, promotion);
  }

  @BindView(R.id.redeem_textview_coins) TextView mCoinTextView;
  @BindView(R.id.redeem_listview) RecyclerView mListView;

  RedeemAdapter adapter;
  /**
   * showCoins runs only while isAdded() is true, so a broadcast reaching a page that is not added
   * does nothing.
   */
  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent i) {
      if (isAdded()) {
        showCoins();
      }
    }
  };

  static class RedeemAdapter extends AdaptedRecyclerView.ListAdapter<PromotionEvent, RedeemAdapter.ViewHolder> {

    public RedeemAdapter(Fragment fragment, List<PromotionEvent> data) {
      super(fragment, data);
    }

    static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {

      public ViewHolder(View itemView) {
        super(itemView);
      }


      @BindView(R.id.redeem_textview_subject) TextView subject;
      @BindView(R.id.redeem_textview_description) TextView description;
      @BindView(R.id.redeem_button_action) AdaptedButton action;

    }

    private final View.OnClickListener redeemListener = this::onRedeemClick;
    private final View.OnClickListener findFriendsListener = this::onFindFriendsClick;
    private final View.OnClickListener shareListener = this::onShareClick;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = inflate(parent, R.layout.redeem_cell);
      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      PromotionEvent promotion = get(position);

      holder.subject.setText(promotion.description);
      holder.description.setText(promotion.reward);

      holder.action.setText(promotion.button);
      // onRedeemClick casts this tag back to String, so the id stored here is what the claim
      // request sends.
      holder.action.setTag(promotion.id);

      // Holders are recycled, so every branch sets both the enabled flag and the listener to
      // overwrite a previous row's setup. An IN_PROGRESS row is enabled and picks its listener by
      // id: "1024" opens the friend finder, "2048" shares the app, and any other id gets no
      // listener. COMPLETED rows claim, and RECEIVED rows are disabled.
      switch (promotion.state) {
        case IN_PROGRESS: {
          holder.action.setEnabled(true);

          switch (promotion.id) {
            case "1024":
              holder.action.setOnClickListener(findFriendsListener);
              break;
            case "2048":
              holder.action.setOnClickListener(shareListener);
              break;
            default:
              holder.action.setOnClickListener(null);
              break;
          }

          break;
        }
        case COMPLETED: {
          holder.action.setEnabled(true);
          holder.action.setOnClickListener(redeemListener);
          break;
        }
        case RECEIVED: {
          holder.action.setEnabled(false);
          holder.action.setOnClickListener(null);
          break;
        }
      }
    }

    /**
     * Claims the promotion whose id is in the tapped button's tag, with a loading dialog shown
     * until the reply. A null reply, including any failure routed through onFailure, shows an
     * error alert and changes nothing.
     */
    private void onRedeemClick(View view) {
      LoadingDialog.show(getContext2());
      PromotionApi.claimPromotion((String) view.getTag(), new ApiCallback2<PromotionEventResult>() {
        @Override
        public void onResult(final PromotionEventResult object) {
          LoadingDialog.dismiss();
          if (object == null) {
            AlertBuilder.showError(getFragment().getActivity());
            return;
          }
          // Coins from the reply are added to the wallet before rewarded is checked, so a
          // non-rewarded reply still adds object.coins.
          ServiceLocator.get(getContext2()).wallet.addCoins(object.coins);

          // On reward, a linear scan finds the row by id and overwrites its display fields and
          // state from the reply. Only that position is refreshed, and the scan stops at the first
          // match; if none matches, no row changes.
          if (object.rewarded) {
            final int n = getItemCount();
            for (int i = 0; i < n; i++) {
              PromotionEvent event = get(i);
              if (event.id.equals(object.id)) {
                event.button = object.button;
                event.state = object.state;
                event.description = object.description;
                event.reward = object.reward;

                final int position = i;
                // The index is copied into a final local so the posted lambda can capture it; the
                // refresh is queued on Talrato.mainHandler.
                Talrato.mainHandler.post(() -> refreshItem(position));

                return;
              }
            }
          } else {
            // A non-rewarded reply leaves the row as it was and only shows the expired-event
            // toast.
            ToastHelper.showToast(getContext2(), R.string.free_coin_event_expired);
          }
        }

        private void refreshItem(int pos) {
          RedeemAdapter.this.notifyItemChanged(pos);
        }

        @Override
        public void onFailure(ResponseException e) {
          onResult(null);
        }
      });
    }

    /**
     * Opens FindNewFriendPage through the owning LayerFragment with request code 1001.
     */
    private void onFindFriendsClick(View view) {
      ((LayerFragment) getFragment()).startFragmentForResult(new FindNewFriendPage(), 1001, null);
    }

    private void onShareClick(View view) {
      AccountUtil.shareApp(getFragment().getActivity(), (LayerFragment) getFragment(), null);
    }
  }

}
