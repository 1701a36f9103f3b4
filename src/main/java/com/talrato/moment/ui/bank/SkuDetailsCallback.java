package com.talrato.moment.ui.bank;

import android.widget.ListView;

import com.talrato.moment.base.AppContext;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.model.resource.SkuItem;
import com.talrato.moment.widget.LoadingOverlay;

import java.util.List;

/**
 * The bank's product query: the products are kept ("sku_detail", which the bank shows at once
 * next time), the loading overlay goes, and the list shows them.
 */
public class SkuDetailsCallback implements ValueConsumer<List<SkuItem>> {
    private final BankFragment fragment;
    private final ListView listView;

    public SkuDetailsCallback(BankFragment fragment, ListView listView) {
        this.fragment = fragment;
        this.listView = listView;
    }

    @Override
    public void accept(List<SkuItem> items) {
        AppContext.cache().put("sku_detail", items);
        LoadingOverlay.hide();
        if (fragment.isAdded()) listView.setAdapter(new BankAdapter(fragment, fragment.getActivity(), items));
    }
}
