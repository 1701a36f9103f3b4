/*
 * Lists purchasable items for the bank screen. If the app cache already holds "sku_detail", the
 * list view gets an adapter straight away. Otherwise a loading overlay is shown, product
 * identifiers are read from iap_products, and the billing service is queried with a callback that
 * holds the list view. Back presses pop this page from its parent fragment's children.
 */
package com.talrato.moment.ui.bank;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.talrato.moment.Talrato;
import com.talrato.moment.R;
import com.talrato.moment.base.AppContext;
import com.talrato.moment.base.TalratoFragment;
import com.talrato.moment.db.ProductRow;
import com.talrato.moment.model.resource.SkuItem;
import com.talrato.moment.util.FragmentHelper;
import com.talrato.moment.widget.TalratoTitleBar;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.ArrayList;
import java.util.List;

public class BankFragment extends TalratoFragment {
    static final String TAG = BankFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final boolean consumesBackPress() {
        // Removes this page through the parent fragment, since it is shown as a child fragment,
        // and returns true to mark the back press as handled.
        FragmentHelper.popChildFragment(getParentFragment());
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected final void onCreateContent(ViewGroup parent, Bundle bundle) {
        inflateContent(R.layout.talrato_bank_page, parent, false);

        TalratoTitleBar titlebar = (TalratoTitleBar) findView(R.id.bank_titlebar);
        titlebar.setPreviousButtonClickListener(new BankTitleBarListener(this));

        final ListView listview = (ListView) findView(R.id.bank_listview);
        // A cache hit skips both the database read and the billing round trip.
        if (AppContext.cache().contains("sku_detail")) {
            listview.setAdapter(createAdapter((List<SkuItem>) AppContext.cache().get("sku_detail")));
        } else {
            // The overlay is shown before the asynchronous query, and this method does not hide it
            // again.
            LoadingOverlay.show(getActivity());
            List<String> list = new ArrayList<String>();
            // Ordering by id keeps the identifiers, and so the query request, in table order.
            for (ProductRow p : Talrato.app.database.query("select ident from iap_products order by id")) {
                list.add(p.getString("ident"));
            }
            // When the table has no rows, three fixed identifiers are substituted so the query
            // still gets a non-empty list.
            if (list.isEmpty()) {
                list.add("com.lanvalix.test.item0");
                list.add("com.lanvalix.test.item1");
                list.add("com.lanvalix.test.item2");
            }
            // The list view is passed along so the callback can attach items once the details
            // arrive.
            Talrato.app.billing.querySkuDetails(list, new SkuDetailsCallback(this, listview));
        }

    }

    private BankAdapter createAdapter(List<SkuItem> list) {
        return new BankAdapter(this, getActivity(), list);
    }

}
