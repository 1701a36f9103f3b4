/*
 * A title-less dialog showing a plain list of strings; tapping a row dismisses it and reports the
 * row's position to a DialogInterface.OnClickListener. The constructor builds the ListView and
 * then attaches an adapter that reads the items field live, so setItems and addItems only change
 * that list and notify the adapter. The setters return the dialog so calls can be chained.
 */
package com.talrato.moment.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrato.moment.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    private ListView listView;
    /**
     * The adapter reads this field on each call, so replacing it in setItems is enough for the
     * rows to follow.
     */
    private List<String> items = new ArrayList<>();

    public ListDialog(Context context) {
        super(context);

        // bindAdapter needs listView, so createContent must run first.
        createContent();
        bindAdapter();
    }

    private void createContent() {
        // Android requires window features to be requested before content is set, hence ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        listView = new ListView(getContext());
        listView.setPadding(0, ViewUtils.dpToPixels(12.0F), 0, ViewUtils.dpToPixels(12.0F));

        setContentView(listView);
    }

    private void bindAdapter() {
        setTitle(null);

        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() { return items.size(); }
            @Override
            public Object getItem(int position) { return items.get(position); }
            @Override
            public long getItemId(int position) { return position; }
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows arrive as the TextView built below, so only the text changes; new
                // rows are fixed at 280×48 dp.
                TextView itemView = (TextView) convertView;
                if (convertView == null) {
                    itemView = new TextView(getContext());
                    itemView.setLayoutParams(new AbsListView.LayoutParams(ViewUtils.dpToPixels(280.0F), ViewUtils.dpToPixels(48.0F)));
                    itemView.setGravity(Gravity.CENTER_VERTICAL);
                    itemView.setTextSize(16f);
                    itemView.setTextColor(0x8a000000);
                    itemView.setPadding(ViewUtils.dpToPixels(25.0F), 0, ViewUtils.dpToPixels(24.0F), 0);
                }
                itemView.setText(items.get(position));
                return itemView;
            }
        });
    }

    public ListDialog setItems(List<String> items) {
        // Keeps the caller's list object itself, so later changes to it show up here and addItems
        // appends into it; it must then be modifiable.
        this.items = items;

        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        return this;
    }

    /**
     * Each integer is a string resource id, resolved now in list order and appended after the
     * existing items.
     */
    public ListDialog addItems(List<Integer> listRes) {
        for (int i = 0; i < listRes.size(); ++i)
            items.add(getContext().getString(listRes.get(i)));

        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
        return this;
    }

    public ListDialog setItemClickListener(DialogInterface.OnClickListener listener) {
        // Replaces any earlier listener; only one is held at a time.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onItemClick(listener, parent, view, position, id);
        });

        return this;
    }

    private void onItemClick(final DialogInterface.OnClickListener listener, AdapterView parent, View view, int position, long id) {
        // Dismisses before notifying, so the listener runs after the dialog is closed; a null
        // listener just closes it.
        dismiss();

        if (listener != null) listener.onClick(this, position);
    }
}
