/*
 * Second-level map filter showing a row of toggleable chips for the chosen category below an
 * action bar. setCategory resets the chips and the selection: "framyers" gets no chips and a fixed
 * "avatar" selection, "rewards" gets gift and bonus, and any other key gets avatar and location,
 * all starting selected. A chip click recomputes the selection from the chips, keeps at least one
 * selected, logs analytics when exactly one remains and reports the new list. The back button or
 * hide makes the panel GONE and runs the dismiss callback.
 */
package com.talrato.moment.ui.home.filter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.google.common.collect.Lists;

import java.util.List;

public class SubFilter extends ConstraintLayout {
    static class SubFilterItem {
        String id;
        int titleRes;

        SubFilterItem(String id, int titleRes) {
            this.id = id;
            this.titleRes = titleRes;
        }
    }

    /**
     * Each id doubles as the chip's tag and is the string reported, stored in selectedIds and
     * matched in onItemClick's analytics switch.
     */
    private final static SubFilterItem[] defaultFilters = {new SubFilterItem("avatar", R.string.avatar), new SubFilterItem("location", R.string.location)};

    private final static SubFilterItem[] rewardFilters = {new SubFilterItem("gift", R.string.gift), new SubFilterItem("bonus", R.string.popin_bonus)};

    @BindView(R.id.bg) View bgView;
    @BindView(R.id.action_bar) HapticActionBar actionBar;
    @BindView(R.id.filter_items) ViewGroup itemsView;

    private ValueConsumer<List<String>> selectionCallback;
    private Action dismissCallback;
    private final List<String> selectedIds = Lists.newArrayList();

    private View.OnClickListener itemClickListener = v -> onItemClick(v);

    public SubFilter(Context context) {
        super(context);
    }

    public SubFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubFilter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void onItemClick(View v) {
        // The selection is read from the chips' selected flags, not from selectedIds, and the
        // clicked chip's change is applied to this list before its own flag is set.
        List<String> selected = Lists.newArrayList();
        for (int i = 0, count = itemsView.getChildCount(); i < count; ++i) {
            View child = itemsView.getChildAt(i);
            if (child.isSelected()) {
                selected.add((String) child.getTag());
            }
        }

        // The clicked chip still holds its pre-click state here, so inverting its flag gives the
        // requested state.
        boolean selectedAfterClick = !v.isSelected();
        String tag = (String) v.getTag();
        // With gift and bonus selected, tapping gift gives a list of size 2, so gift is dropped;
        // tapping bonus next gives [bonus] of size 1, so bonus stays selected.
        if (selectedAfterClick) {
            selected.add(tag);
        } else {
            // disallow all to be unselected
            if (selected.size() > 1) selected.remove(tag);
            else selectedAfterClick = v.isSelected();
        }
        v.setSelected(selectedAfterClick);

        // A refused deselect leaves the list equal to selectedIds and returns here without logging
        // or reporting.
        if (selected.equals(selectedIds)) return;

        selectedIds.clear();
        selectedIds.addAll(selected);

        // Analytics are logged only when exactly one id remains selected.
        if (selectedIds.size() == 1) {
            switch (selectedIds.get(0)) {
                case "avatar":
                    AnalyticsHelper.logEvent("FilterMap", "SubFilterFramyer");
                    break;
                case "location":
                    AnalyticsHelper.logEvent("FilterMap", "SubFilterLocation");
                    break;
                case "gift":
                    AnalyticsHelper.logEvent("FilterMap", "SubFilterGift");
                    break;
                case "bonus":
                    AnalyticsHelper.logEvent("FilterMap", "SubFilterBonus");
                    break;
            }
        }

        // The local list is passed, a separate object from selectedIds with the same contents.
        if (selectionCallback != null) selectionCallback.accept(selected);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // views created in code are never inflated, so set up the layout here
        onFinishInflate();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The same guard as in CategoryFilter: a bound action bar means the layout has already
        // been built.
        if (this.actionBar != null) return;

        ButterKnife.bind(this, inflate(getContext(), R.layout.map_sub_filter, this));

        // The background spans 112 dp plus the status bar height, and the action bar's top margin
        // pushes it below the status bar.
        ViewUtils.setLayoutSize(this.bgView, ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(112.0F) + ViewUtils.getStatusBarHeight());

        ViewUtils.setMargins(this.actionBar, 0, ViewUtils.getStatusBarHeight(), 0, 0);

        this.actionBar.setOnBackButtonClickListener(view -> onBackClicked(view));
    }

    private void onBackClicked(View view) { hide(); }

    public void hide() {
        this.setVisibility(View.GONE);
        // The dismiss callback fires both for the back button and for outside calls such as
        // MapFilter.collapseSubFilter.
        if (dismissCallback != null) dismissCallback.call();
    }

    public void setCategory(CategoryFilter.CategoryItem category) {
        // actionBar and itemsView must already be bound, which happens on attach or inflation;
        // before that they are null.
        this.setVisibility(View.VISIBLE);

        this.actionBar.setTitle(category.titleRes);

        this.itemsView.removeAllViews();

        // Cleared before any chips are made, because createItemView appends each chip's id.
        this.selectedIds.clear();

        // For "framyers" the selection is fixed to avatar, with no chips and no background.
        if (category.key.equals("framyers")) {
            this.selectedIds.add("avatar");
            this.bgView.setVisibility(View.GONE);
            return;
        }

        this.bgView.setVisibility(View.VISIBLE);

        SubFilterItem[] filters = category.key.equals("rewards") ? rewardFilters : defaultFilters;

        // Ids are added as the chips are created, so selectedIds ends as every id in array order,
        // matching the chips that all start selected.
        Stream.of(filters).map(filter -> createItemView(filter)).forEach(view -> addItemView(view));
    }

    private TextView createItemView(SubFilterItem filter) {
        this.selectedIds.add(filter.id);

        TextView view = (TextView) View.inflate(getContext(), R.layout.map_filter_item, null);
        view.setTag(filter.id);
        view.setText(filter.titleRes);
        view.setSelected(true);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setOnClickListener(this.itemClickListener);

        return view;
    }

    private void addItemView(TextView view) {
        this.itemsView.addView(view);
        ViewUtils.setMargins(view, ViewUtils.dpToPixels(8.0F), 0, 0, 0);
    }

    public void setOnItemSelectedCallback(ValueConsumer<List<String>> callback) {
        this.selectionCallback = callback;
    }

    public void setDismissCallback(Action callback) {
        this.dismissCallback = callback;
    }

    public List<String> getSelectedIds() {
        // Returns the live list rather than a copy, so callers see later changes.
        return selectedIds;
    }
}
