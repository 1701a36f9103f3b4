/*
 * Shows an expanded filter: a header naming the selected dashboard type, and a rounded container
 * holding one clickable row per label in a string array. Clicking a row only reports its index to
 * the listener; the selection changes through setSelected, which updates the header text and each
 * row's selected state. Views are built in onFinishInflate, or on attach when the view was made in
 * code and never inflated.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.util.ViewUtils;

public class CampaignDashboardFilter extends LinearLayout {
    public interface ItemSelectListener {
        void onItemSelected(CampaignDashboardFilter view, int index);
    }

    @BindView(R.id.container)
    ViewGroup container;
    @BindView(R.id.textview_name)
    TextView nameTextView;

    /**
     * Defaults to 0; it indexes both the type names and the rows, so both arrays must reach any
     * index used.
     */
    private int selectedIndex;
    private ItemSelectListener itemSelectListener;

    public CampaignDashboardFilter(Context context) {
        super(context);
    }

    public CampaignDashboardFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignDashboardFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this, inflate(getContext(), R.layout.campaign_dashboard_filter_expand, this));

        nameTextView.setText(getResources().getStringArray(R.array.campaign_dashboard_types)[selectedIndex]);

        // inflate all filters into container
        String[] filterLabels = getResources().getStringArray(R.array.campaign_dashboard_filters);
        for (int i = 0; i < filterLabels.length; i++) {
            // The item layout's root must be a TextView, because of the cast below. Selection is
            // marked here and again in setSelected.
            View itemView = View.inflate(getContext(), R.layout.campaign_dashboard_filter_item, null);
            container.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(36)));
            itemView.setSelected(i == selectedIndex);
            ((TextView) itemView).setText(filterLabels[i]);

            // Copied into a final local so each lambda captures its own row number.
            final int index = i;
            itemView.setOnClickListener( (view) -> onFilterClicked(index, view));
        }

        // Clips the rows to a rounded outline with 16dp corners, recomputed from the container's
        // current size.
        container.setClipToOutline(true);
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ViewUtils.dpToPixels(16));
            }
        });
    }

    /**
     * Selection is not changed here; only setSelected updates the header and rows.
     */
    private void onFilterClicked(int index, View view) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelected(this, index);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A null nameTextView means no layout was inflated, as for a view made in code, so the
        // build in onFinishInflate runs here instead.
        if (nameTextView == null) {
            onFinishInflate();
        }
    }

    public void setSelected(int index) {
        this.selectedIndex = index;
        // Before the views exist only the index is kept; onFinishInflate applies it to the header
        // and rows later.
        if (nameTextView != null) {
            nameTextView.setText(getResources().getStringArray(R.array.campaign_dashboard_types)[index]);
            for (int i = 0; i < container.getChildCount(); i++) {
                container.getChildAt(i).setSelected(i == index);
            }
        }
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        this.itemSelectListener = listener;
    }
}
