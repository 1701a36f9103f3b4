/*
 * Shows the purchasable coin items as a list and starts a purchase when a row's buy button is
 * tapped. During content setup it gives the list an empty adapter, shows a loading dialog and asks
 * the purchases service for items; the callback dismisses the dialog and appends a trailing hint
 * row before handing the items to the adapter. A receiver registered between onStart and onStop
 * answers the purchase verification broadcast with a success or an error alert, and after a
 * success it may prompt an unregistered user to register.
 */
package com.talrato.moment.ui.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.UserSession;
import com.talrato.moment.model.PurchaseItem;
import com.talrato.moment.service.core.ServiceLocator;
import com.talrato.moment.ui.account.AccountActivateEmailPage;
import com.talrato.moment.ui.account.AccountVerifyPage;
import com.talrato.moment.util.AccountUtil;
import com.talrato.moment.util.ScreenUtil;
import com.talrato.moment.widget.AdaptedRecyclerView;
import com.talrato.moment.widget.AlertBuilder;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.MaterialMenuDrawable;

import java.util.ArrayList;
import java.util.List;

public class BankPage extends LayerFragment {

  static final String TAG = BankPage.class.getSimpleName();

  @BindView(R.id.listview) RecyclerView mListView;

  /**
   * The action check ignores any other broadcast delivered to this receiver, and a missing result
   * extra counts as failure because its default is false.
   */
  private final BroadcastReceiver purchaseReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if ("com.talrato.moment.VerifyPurchaseIap".equals(intent.getAction())) {
        if (intent.getBooleanExtra("result", false))
          showPurchaseSuccess(getContext());
        else
          AlertBuilder.showError(getContext());
      }
    }

    private void showPurchaseSuccess(Context context) {
      // The registration prompt follows only after the user confirms the success alert, and only
      // when the account is not registered.
      AlertBuilder.create(context).setMessage(R.string.purchase_successful).setPositiveButton(R.string.ok, (dialog, which) -> {
        if (!AccountUtil.isRegistered())
          showRegisterPrompt(context);
      }).show();
    }

    private void showRegisterPrompt(Context context) {
      AlertBuilder.create(context)
        .setMessage(R.string.account_needed_to_register_description)
        .setPositiveButton(R.string.register_now, (dialog, which) -> {
          // With no stored email the user goes to account verification; otherwise straight to
          // email activation for that address, with an empty third argument.
          final String uid = UserSession.getEmail();
          if (TextUtils.isEmpty(uid))
            AccountVerifyPage.open(BankPage.this);
          else
            AccountActivateEmailPage.open(BankPage.this, uid, "");
        })
        .setNegativeButton(R.string.later, null)
        .show();
    }
  };

  @Override
  public boolean onBackPressed() {
    // Returns true so the back press counts as handled here after the page is popped.
    popBackStack2();
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registered in onStart and removed in onStop, so purchase alerts are raised only while the
    // page is started.
    registerReceiver(purchaseReceiver, new String[]{"com.talrato.moment.VerifyPurchaseIap"});
  }

  @Override
  public void onStop() {
    super.onStop();
    unregisterReceiver(purchaseReceiver);
  }

  @Override
  protected void setContentView2(ViewGroup root, Bundle state) {
    // The list view is used on the next lines, so the layout has to be inflated before them.
    inflateView(R.layout.bank_page, root, false);

    mListView.setLayoutManager(new LinearLayoutManager(getContext()));
    mListView.addItemDecoration(new AdaptedRecyclerView.DividerItemDecoration(getContext()));
    // Starts with an empty list; rows appear once showPurchaseItems replaces the items.
    mListView.setAdapter(new BankAdapter(this, new ArrayList<>()));

    LoadingDialog.show(getContext());
    // The loading dialog shown above stays up until showPurchaseItems dismisses it, whether the
    // result is a list or null.
    ServiceLocator.getInstance(getContext()).purchases.queryItems(this::showPurchaseItems);

    getToolbar()
      .setTitle(R.string.bank)
      .setIconState(MaterialMenuDrawable.IconState.ARROW)
      .setNavigationListener(v -> onBackPressed());

    setNavigationBarColor(R.color.market_primary);
  }

  /**
   * A null list signals failure and shows an error. Otherwise the hint row is added to the list
   * that was passed in, so that list must accept add; three items become four rows, with the hint
   * last.
   */
  private void showPurchaseItems(List<PurchaseItem> list) {
    LoadingDialog.dismiss();

    if (list != null) {
      // trailing row that shows the hint cell
      list.add(new PurchaseItem("hint", "", ""));
      ((BankAdapter) mListView.getAdapter()).setItems(list);
    } else
      AlertBuilder.showError(getContext());
  }

  /**
   * Called by the adapter's buy click with that row's item; starts the purchase for its id in the
   * hosting activity.
   */
  void setListener(PurchaseItem o) {
    ServiceLocator.getInstance(getContext()).purchases.purchase(getActivity(), o.id);
  }

  static class BankAdapter extends AdaptedRecyclerView.ListAdapter {
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
      bindHolder((AdaptedRecyclerView.ItemViewHolder) vh, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createHolder(parent, viewType);
    }

    public BankAdapter(Fragment f, List<PurchaseItem> items) {
      super(f, items);
    }

    /**
     * One listener is shared by all rows; the clicked item is read back from the button's tag,
     * which bindHolder sets.
     */
    private final View.OnClickListener buyClickListener = this::onBuyClick;

    private void onBuyClick(View v) {
      ((BankPage) getFragment()).setListener((PurchaseItem) v.getTag());
    }

    @Override
    public int getItemViewType(int position) {
      // Type 1 marks the hint row by its id "hint" and type 0 a normal purchase row; createHolder
      // and bindHolder both branch on this value.
      return "hint".equals(((PurchaseItem) get2(position)).id) ? 1 : 0;
    }

    public AdaptedRecyclerView.ItemViewHolder createHolder(ViewGroup parent, int viewType) {
      if (viewType == 0)
        return new ViewHolder(inflate2(parent, R.layout.bank_cell));
      else
        return new HintViewHolder(inflate2(parent, R.layout.bank_cell_hint));
    }

    public void bindHolder(AdaptedRecyclerView.ItemViewHolder holder, int position) {
      PurchaseItem o = (PurchaseItem) get2(position);

      // Hint rows bind nothing; only type 0 rows fill in the text and the buy button.
      if (getItemViewType(position) == 0) {
        ViewHolder h = (ViewHolder) holder;
        // Clears any row click listener left on a recycled view, so only the buy button reacts.
        h.itemView.setOnClickListener(null);
        h.coin.setText(highlightPrice(o.title));
        h.buy.setVisibility(View.VISIBLE);
        h.buy.setText(trimPrice(o.price));
        h.buy.setOnClickListener(buyClickListener);
        // The tag carries the item to onBuyClick and is set again on every bind, so a recycled
        // button never points at a stale item.
        h.buy.setTag(o);
      }
    }

    // bold text before "(", smaller normal text from "(" on
    private CharSequence highlightPrice(String price) {
      final String sep = "(";
      // Example: for "100 Coins (bonus)" the pivot is 10, so characters 0 to 10 are bold and
      // everything from "(" to the end gets medium size and normal style; with no "(" the title
      // comes back unstyled.
      int pivot = price.indexOf(sep);
      if (pivot >= 0) {
        SpannableString s = new SpannableString(price);
        s.setSpan(new StyleSpan(Typeface.BOLD), 0, pivot, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new AbsoluteSizeSpan(ScreenUtil.getPixelSize(R.dimen.app_theme_text_medium)), pivot, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.NORMAL), pivot, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
      }
      return price;
    }

    // drops a zero fraction, e.g. "30.00" becomes "30"
    private String trimPrice(String price) {
      // split takes a regex, hence the escaped dot; "1.0" gives ["1","0"] and returns "1", while
      // "1.50" parses to 50 and is kept whole.
      String[] token = price.split("\\.");
      if (token.length > 1) {
        try {
          // A fraction that is not a plain integer, as in "1.5 USD", fails to parse; the exception
          // is printed and the original string is returned.
          if (Integer.parseInt(token[1]) == 0)
            return token[0];
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
      return price;
    }
  }

  static class ViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    @BindView(R.id.bank_cell_textview_coin) TextView coin;
    @BindView(R.id.bank_cell_button_buy) Button buy;

    public ViewHolder(View view) {
      super(view);
    }
  }

  static class HintViewHolder extends AdaptedRecyclerView.ItemViewHolder {
    public HintViewHolder(View view) {
      super(view);
    }
  }

}
