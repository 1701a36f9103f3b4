package com.talrato.moment.ui.biz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.base.Logger;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppDialog;
import com.google.common.collect.Lists;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Horizontal row of weekday toggles. Days are identified by original child position as strings "0" to "6",
 * starting from the first weekday name in the locale's list.
 */
public class CampaignDayPicker extends LinearLayout {

    private static final String TAG = "CampaignDayPicker";

    /**
     * These strings match the children's original positions (their tags) used by setEnabledDays,
     * getSelectedDays and setSelectedDays.
     */
    public static final List<String> DAY_INDICES = Arrays.asList("0", "1", "2", "3", "4", "5", "6");
    public static final List<String> NO_DAYS = Collections.emptyList();

    private OnDaysSelectListener listener;

    public CampaignDayPicker(Context context) {
        super(context);
    }

    public CampaignDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignDayPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(HORIZONTAL);

        // Locale
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        // getShortWeekdays() leaves slot 0 empty, so the loop starts at 1. Child i-1 shows
        // weekdays[i], so child 0 is Sunday.
        for (int i = 1; i < weekdays.length; ++i) {
            TextView day = (TextView) inflate(getContext(), R.layout.campaign_schedule_day, null);
            day.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewUtils.dpToPixels(32), ViewUtils.dpToPixels(32)));
            day.setText(weekdays[i]);
            day.setTag(String.valueOf(i - 1));
            day.setOnClickListener(v -> onDayClicked(v));
            addView(day);

            // The params are read back after addView because LinearLayout may have replaced them
            // with its own subclass.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) day.getLayoutParams();
            // The last day gets no end margin. The row is 7 × 32dp + 6 × 8dp = 272dp wide.
            if (i < weekdays.length - 1) {
                layoutParams.setMarginEnd(ViewUtils.dpToPixels(8));
                day.setLayoutParams(layoutParams);
            }
        }
    }

    private void onDayClicked(View v) {
        boolean newState = !v.isSelected();
        // Only enabled days count here. Clearing the last selected day is refused with a dialog,
        // so the selection never becomes empty through a click.
        if (getSelectedDays().size() == 1 && !newState) {
            AppDialog.create2(getContext()).setMessage(R.string.error_active_days_empty).enableDefaultButtons().showSafely();
        } else {
            v.setSelected(newState);
            if (listener != null) {
                listener.onSelectionChanged(getSelectedDays());
            }
        }
    }

    /**
     * Children are dimmed to 40% and made unclickable, but their own enabled state stays the same,
     * so getSelectedDays is unaffected.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.setClickable(enabled);
            child.setAlpha(enabled ? 1.0f : 0.4f);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.setClickable(clickable);
        }
    }

    /**
     * A child is enabled only if days contains its day (its tag). days must not be null. Disabling
     * a day drops it from getSelectedDays, so the listener is told.
     */
    public void setEnabledDays(List<String> days) {
        Logger.debug(TAG, "setEnabledDays: " + days);
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            boolean enabled = days.contains(child.getTag());
            ViewUtils.setEnabledWithAlpha(child, enabled);
        }

        if (listener != null) {
            listener.onSelectionChanged(getSelectedDays());
        }
    }

    /**
     * Returns a new list of the days of children that are both enabled and selected, in
     * ascending order.
     */
    public List<String> getSelectedDays() {
        List<String> days = Lists.newArrayList();
        for (int i = 0, size = getChildCount(); i < size; ++i) {
            View child = getChildAt(i);
            if (child.isEnabled() && child.isSelected()) {
                days.add((String) child.getTag());
            }
        }
        return days;
    }

    public void setSelectedDays(List<String> activeDays, boolean removeInactiveDays) {
        Logger.debug(TAG, "setSelectedDays: " + activeDays);
        // Runs backwards so that removing a child does not shift the positions still to be
        // visited. Each child keeps its day in its tag, so removals do not renumber days.
        for (int i = getChildCount() - 1; i >= 0; --i) {
            View child = getChildAt(i);
            if (activeDays.contains(child.getTag())) {
                child.setSelected(true);
            } else {
                if (!removeInactiveDays) {
                    child.setSelected(false);
                } else {
                    removeView(child);
                }
            }
        }

        if (listener != null) {
            listener.onSelectionChanged(getSelectedDays());
        }
    }

    public void setSelectedDays(List<String> activeDays) {
        setSelectedDays(activeDays, false);
    }

    public void setOnDaysSelectListener(OnDaysSelectListener listener) {
        this.listener = listener;
    }

    public interface OnDaysSelectListener {
        void onSelectionChanged(List<String> days);
    }
}
