/*
 * Lets the user pick an account currency from the supported list and saves it. onCreate builds the
 * row list from the "data" argument. The adapter keeps the selected currency and moves the
 * highlight on each tap. The Done action sends the choice to CampaignApi.setCurrency. Only on a
 * true result does the page write the code into the current user's profile and the arguments and
 * finish with RESULT_OK; a false result leaves the page open.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.CampaignApi;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.LoadingDialog;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class SelectCurrencyPage extends LayerFragment {
  private static final String TAG = "SelectCurrencyPage";

  public static final int DEFAULT_ID = IdGenerator.nextId();

  @BindView(R.id.listview) RecyclerView listView;

  CurrencyAdapter adapter;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    List<Currency> currencies = Lists.newArrayList();

    // The null entry becomes the description header, and the comparator keeps it first through the
    // sort.
    currencies.add(null); // Header0

    String currencyCode = getArguments().getString("data");
    Currency currentCurrrency = null;

    for (String code : getResources().getStringArray(R.array.support_currency)) {
      // Currency.getInstance throws IllegalArgumentException for a code it does not know, so every
      // entry of the array must be a valid ISO 4217 code.
      Currency currency = Currency.getInstance(code);
      // The current currency is held back so it can be placed at the top after sorting instead of
      // in code order.
      if (code.equals(currencyCode)) {
        currentCurrrency = currency;
      } else {
        currencies.add(currency);
      }
    }

    Collections.sort(currencies, (a, b) -> compareCurrencies(a, b));

    // The currentCurrrency can be one that app doesn't support?
    if (currentCurrrency == null) {
      // Falls back to US dollars and removes them from the sorted list so they appear only once,
      // as the first real row.
      currentCurrrency = Currency.getInstance(Locale.US);
      currencies.remove(currentCurrrency);
    }

    // Example: with supported EUR, JPY and USD and data "JPY", the list becomes [null, JPY, EUR,
    // USD]. With data "GBP" it becomes [null, USD, EUR, JPY].
    currencies.add(1, currentCurrrency); // Header1

    adapter = new CurrencyAdapter(this, currencies);
    adapter.selectedCurrency = currentCurrrency;
  }

  @Override
  public void onFragmentCreated(View view, Bundle savedState) {
    super.onFragmentCreated(view, savedState);
    listView.setLayoutManager(new LinearLayoutManager(getContext()));
    listView.setAdapter(adapter);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.select_currency_page;
  }

  @Override
  public void invalidateToolbar(ToolbarController controller) {
    super.invalidateToolbar(controller);
    controller.setTitle(R.string.select_currency);
  }

  /**
   * Initialized with the fragment's own hash code so the Done item's group id sets it apart from
   * menu items added elsewhere.
   */
  private final int menuGroupId = hashCode();

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    menu.add(menuGroupId, 0, 0, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (menuGroupId == item.getGroupId() && item.getItemId() == 0) {
      LoadingDialog.show(getContext());
      String currencyCode = adapter.selectedCurrency.getCurrencyCode();
      CampaignApi.setCurrency(currencyCode).then(new ResponseHandler<Boolean>() {
        @Override
        public void onResult(Boolean result) {
          LoadingDialog.dismiss(result);
          if (result) {
            // The code was captured before the request, so the saved value is the one selected
            // when Done was pressed, even if the selection changed meanwhile.
            AccountStore.getCurrentUser().profile.currency = currencyCode;
            // Putting the code back under "data" lets the caller read the chosen currency from the
            // returned bundle.
            getArguments().putString("data", currencyCode);
            finishWithResult(Activity.RESULT_OK, getArguments());
          }
        }
      });
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  static class ItemViewHolder extends AppRecyclerView.BaseViewHolder {
    @BindView(R.id.textview) TextView name;
    @BindView(R.id.imageview) ImageView selected;

    public ItemViewHolder(View itemView) {
      super(itemView);
    }
  }

  static class CurrencyAdapter extends AppRecyclerView.BaseListAdapter {
    private Currency selectedCurrency;

    /**
     * Attached only to currency rows, so a click never lands on the null header entry.
     */
    private final AppRecyclerView.OnItemClickListener clickListener = (v, position) -> onItemClicked(v, position);

    private void onItemClicked(View v, int position) {
      // Unselct previous one
      int index = indexOfItem(selectedCurrency);
      selectedCurrency = null;
      updateItem(index);

      // Set currently selected one
      selectedCurrency = (Currency) getItem(position);
      updateItem(position);
    }

    public CurrencyAdapter(Fragment owner, List<Currency> data) {
      super(owner, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      bindItemViewHolder((AppRecyclerView.BaseViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
      // The null header entry gets view type 0 and every currency row gets type 1, which
      // createItemViewHolder uses to choose the layout.
      return getItem(position) != null ? 1 : 0;
    }

    public AppRecyclerView.BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      if (viewType == 0) {
        return new AppRecyclerView.BaseViewHolder(createItemView(parent, R.layout.select_currency_desc_view));
      } else {
        ItemViewHolder holder = new ItemViewHolder(createItemView(parent, R.layout.select_currency_view));
        holder.setOnItemClickListener(clickListener);
        return holder;
      }
    }

    public void bindItemViewHolder(AppRecyclerView.BaseViewHolder viewHolder, int position) {
      if (viewHolder instanceof ItemViewHolder) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        Currency model = (Currency) getItem(position);
        // Gives for example "<display name> (EUR)", where the display name depends on the default
        // locale.
        holder.name.setText(String.format("%s (%s)", model.getDisplayName(), model.getCurrencyCode()));
        holder.selected.setSelected(model.equals(selectedCurrency));
      }
    }
  }

  /**
   * Puts the single null entry before every currency and orders the rest by ISO code, so "EUR"
   * comes before "JPY".
   */
  private static int compareCurrencies(Currency a, Currency b) {
    if (a == null) {
      return -1;
    } else if (b == null) {
      return 1;
    } else {
      return a.getCurrencyCode().compareTo(b.getCurrencyCode());
    }
  }
}
