/*
 * Binds the arrow row of the geo info list: each bind reads the expanded state from the adapter's
 * GeoinfoView, and a tap on the arrow is passed to the adapter's callback as an expand request.
 */
package com.talrato.moment.ui.geoinfo.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.ui.geoinfo.GeoinfoAdapter;
import com.talrato.moment.ui.geoinfo.GeoinfoView;

/**
 * 地點資訊中的箭頭項目，展開時隱藏
 */
public class ArrowViewHolder extends BaseGeoinfoViewHolder {

    @BindView(R.id.iv_arrow)
    ImageView arrow;

    public ArrowViewHolder(GeoinfoAdapter adapter, ViewGroup parent, View itemView) {
        super(adapter, parent, itemView);
    }

    @Override
    public void bind(GeoinfoAdapter adapter, int position, GeoInfo geo) {
        super.bind(adapter, position, geo);
        GeoinfoView view = adapter.getView();
        // INVISIBLE rather than GONE keeps the row's height while expanded; the check runs on
        // every bind, so a rebind after expanding hides the arrow.
        arrow.setVisibility(view.isExpanded() ? View.INVISIBLE : View.VISIBLE);
        arrow.setOnClickListener(v -> onArrowClick(adapter, v));
    }

    private static void onArrowClick(GeoinfoAdapter adapter, View v) {
        adapter.callback.onExpandRequested();
    }
}
