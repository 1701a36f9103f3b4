/*
 * Shows a single-choice list of time zones under a name label, both built inside this layout once
 * inflation finishes. The list is loaded when the view is constructed and is not reloaded
 * afterwards. selectedIndex is shared by the label, the row highlight in the adapter and both
 * setters. A row click only notifies the registered listener, so the shown selection changes only
 * when a caller then invokes setSelected or setSelectedTimeZoneId. The list must hold at least one
 * entry before the views are built, because the label reads the entry at selectedIndex, which
 * starts at 0.
 */
package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.ui.biz.campaignutils.TimeZoneItem;
import com.talrato.moment.util.ViewUtils;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * A single-choice filter view listing the available time zones.
 */
public class TimeZoneFilter extends LinearLayout {
    /**
     * Position in timeZones of the selected entry. It starts at 0 and is not range-checked, so any
     * value must be a valid index by the time the label or the rows read it.
     */
    private int selectedIndex;

    @BindView(R.id.container)
    ViewGroup container;

    @BindView(R.id.textview_name)
    TextView nameTextView;

    /**
     * Copied into a new list once per instance from DateUtils. Adapter positions and listener
     * indexes are positions in this list.
     */
    private List<TimeZoneItem> timeZones;

    public TimeZoneFilter(Context context) {
        super(context);
        loadTimeZones();
    }

    public TimeZoneFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTimeZones();
    }

    public TimeZoneFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTimeZones();
    }

    /**
     * Runs from every constructor, so the list exists before onFinishInflate or onAttachedToWindow
     * can read it.
     */
    private void loadTimeZones() {
        timeZones = Lists.newArrayList(DateUtils.getTimeZoneItems(getContext()));
    }

    /**
     * Builds the child views: inflates the layout into this view, binds the container and the
     * label, then adds a ListView and a rounded clip to the container. It also runs from
     * onAttachedToWindow when the view was created in code and never inflated from XML.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Passing this as root attaches the inflated layout to this view and returns this view, so
        // binding resolves the ids among the new children.
        ButterKnife.bind(this, inflate(getContext(), R.layout.campaign_dashboard_filter_expand, this));
        // Throws if the list is empty or selectedIndex is out of range.
        nameTextView.setText(timeZones.get(selectedIndex).getDisplayName());

        ListView listview = new ListView(getContext());
        // WRAP_CONTENT height lets the container size itself to the list rows.
        container.addView(listview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return timeZones.size();
            }

            @Override
            public Object getItem(int position) {
                return timeZones.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when no recycled view is offered. Each row is full width and
                // 36dp tall, and the row layout's root must be a TextView for the cast below.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.campaign_dashboard_filter_item, null);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(36.0F)));
                }

                // Set on every bind, so a recycled row does not keep the highlight of the position
                // it showed before.
                convertView.setSelected((position == selectedIndex));
                ((TextView) convertView).setText(timeZones.get(position).getDisplayName());
                return convertView;
            }
        });
        listview.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));

        // Together with the outline provider below, this clips the container's children to a
        // rectangle with a 16dp corner radius. The rectangle is sized from the container's current
        // width and height.
        container.setClipToOutline(true);
        container.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ViewUtils.dpToPixels(16.0F));
            }
        });
    }

    /**
     * Passes the position and the entry at that position and leaves selectedIndex unchanged. The
     * click is ignored when no listener is set.
     */
    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null)
            listener.onItemSelected(this, position, timeZones.get(position));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A view created in code gets no onFinishInflate call, so its children are built on the
        // first attach. Once bound, nameTextView is non-null, so later attaches skip this step.
        if (nameTextView == null)
            onFinishInflate();
    }

    /**
     * Stores the index even before the children exist; in that case the label picks it up during
     * onFinishInflate.
     */
    public void setSelected(int selectedIndex) {
        this.selectedIndex = selectedIndex;

        if (nameTextView != null)
            nameTextView.setText(timeZones.get(this.selectedIndex).getDisplayName());
    }

    /**
     * Matches ids case-insensitively and falls back to index 0 when nothing matches, including a
     * null id, since equalsIgnoreCase(null) is false. The loop does not stop early, so with
     * several matches the last one found wins.
     */
    public void setSelectedTimeZoneId(String timeZoneId) {
        selectedIndex = 0;
        for (TimeZoneItem tzi : timeZones) {
            if (tzi.id.equalsIgnoreCase(timeZoneId))
                selectedIndex = timeZones.indexOf(tzi);
        }

        if (nameTextView != null)
            nameTextView.setText(timeZones.get(this.selectedIndex).getDisplayName());
    }

    /**
     * Single listener slot. Setting a new listener replaces the old one, and null turns click
     * reporting off.
     */
    private OnItemSelectListener listener;
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the filter itself, so one listener can serve several filters.
     */
    public interface OnItemSelectListener {
        void onItemSelected(TimeZoneFilter filter, int index, TimeZoneItem item);
    }
}
