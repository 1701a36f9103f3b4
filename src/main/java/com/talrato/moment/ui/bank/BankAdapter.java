/*
 * Lists SKU items by position in a ListView and reuses recycled rows; each row's buy button starts
 * a purchase of that row's item in the adapter's activity.
 */
package com.talrato.moment.ui.bank;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.Talrato;
import com.talrato.moment.model.resource.SkuItem;

import java.util.List;

/**
 * The bank's rows: a product's title and its price on the button that buys it through the app's
 * billing.
 */
public class BankAdapter extends BaseAdapter {
    private final BankFragment fragment;
    private final Activity activity;
    /**
     * Held by reference, not copied; getCount and getView read it directly on every call.
     */
    private final List<SkuItem> items;

    public BankAdapter(BankFragment fragment, Activity activity, List<SkuItem> items) {
        this.fragment = fragment;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SkuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow an item if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when given; otherwise inflates bank_cell with attachToRoot
        // false, because the ListView attaches the row itself.
        View view = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.bank_cell, parent, false);
        SkuItem item = getItem(position);
        ((TextView) view.findViewById(R.id.bank_cell_textview_coin)).setText(item.title);
        Button buy = view.findViewById(R.id.bank_cell_button_buy);
        buy.setText(item.price);
        // The listener is replaced on every bind, so a recycled row never buys the item it showed
        // before.
        buy.setOnClickListener(v -> Talrato.app.billing.purchase(activity, item));
        return view;
    }
}
