/*
 * Lets the user pick a campaign's start and end times of day and shows an optional error line
 * below them. After inflation it adds a ScheduleTimeView with the two time labels and then the
 * error TextView. The picker owns one ScheduleTime object, which the inner view reads and changes
 * in place through its picker reference. Each accepted pick updates a label and calls
 * notifyTimeChanged, which passes that same object to the listener. An end time of 00:00 acts as
 * "no end": it skips the start check and is the value an invalid end is reset to.
 */
package com.talrato.moment.ui.biz.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talrato.moment.R;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.biz.campaign.ScheduleTime;

/**
 * 活動開始/結束時間選取
 */
public class CampaignTimePicker extends LinearLayout {

    /**
     * Null until onFinishInflate, so setEnabled and setScheduleTime check it before use.
     */
    private ScheduleTimeView scheduleTimeView;
    private TextView errorTextView;

    private OnTimeChangeListener listener;

    /**
     * Live object, not a copy: getScheduleTime, the listener and ScheduleTimeView all see the same
     * instance.
     */
    private ScheduleTime scheduleTime = new ScheduleTime();

    public CampaignTimePicker(Context context) {
        super(context);
    }

    public CampaignTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CampaignTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOrientation(VERTICAL);
        setPadding(ViewUtils.dpToPixels(12), ViewUtils.dpToPixels(6), ViewUtils.dpToPixels(12), ViewUtils.dpToPixels(6));

        addScheduleTimeView();
        addErrorView();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (scheduleTimeView != null) {
            // Only the two labels' clickability changes, so a disabled picker ignores taps but
            // looks the same.
            scheduleTimeView.startTextView.setClickable(enabled);
            scheduleTimeView.endTextView.setClickable(enabled);
        }
    }

    /**
     * Must run after inflation, since errorTextView is created in onFinishInflate; a null or empty
     * error hides the line.
     */
    public void setError(CharSequence error) {
        errorTextView.setText(error);
        errorTextView.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }

    public ScheduleTime getScheduleTime() {
        return scheduleTime;
    }

    /**
     * Replaces the reference that ScheduleTimeView reads on every pick, so later edits apply to
     * the new object; the listener is not notified.
     */
    public void setScheduleTime(ScheduleTime scheduleTime) {
        this.scheduleTime = scheduleTime;
        if (scheduleTimeView != null) {
            scheduleTimeView.refreshTexts();
        }
    }

    private void addScheduleTimeView() {
        scheduleTimeView = new ScheduleTimeView(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(scheduleTimeView, params);
    }

    private void addErrorView() {
        errorTextView = new TextView(getContext());
        errorTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.highlight));
        errorTextView.setTextSize(12f);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = ViewUtils.dpToPixels(4);
        addView(errorTextView, params);
    }

    public void notifyTimeChanged() {
        if (listener != null) {
            listener.onTimeChanged(getScheduleTime());
        }
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ViewConstructor")
    static class ScheduleTimeView extends LinearLayout {

        private final CampaignTimePicker picker;

        @BindView(R.id.textview_time_start)
        TextView startTextView;

        @BindView(R.id.textview_time_end)
        TextView endTextView;

        public ScheduleTimeView(CampaignTimePicker picker) {
            super(picker.getContext());
            this.picker = picker;
            View view = inflate(picker.getContext(), R.layout.campaign_schedule_time, this);
            ButterKnife.bind(this, view);
        }

        /**
         * Opens a time dialog seeded with the current start; the chosen value arrives in
         * updateStart.
         */
        @OnClick(R.id.textview_time_start)
        public void onStartTimeClick() {
            DateUtils.showTimePicker(getContext(), picker.scheduleTime.start, hm -> updateStart(hm)).show();
        }

        private void updateStart(ScheduleTime.HourMinute start) {
            picker.scheduleTime.start = start;

            // End 00:00 means unset, so no ordering check is made; a start picked then is kept as
            // is.
            if (picker.scheduleTime.end.hour != 0 || picker.scheduleTime.end.minute != 0) {
                // A start at or after a set end clears the end back to 00:00 and updates its
                // label.
                if (start.compareTo(picker.scheduleTime.end) >= 0) {
                    picker.scheduleTime.end = new ScheduleTime.HourMinute(0, 0);
                    endTextView.setText(DateUtils.formatTime(picker.scheduleTime.end));
                }
            }

            startTextView.setText(DateUtils.formatTime(picker.scheduleTime.start));

            // Called after both labels are updated so the listener receives the final state.
            picker.notifyTimeChanged();
        }

        @OnClick(R.id.textview_time_end)
        public void onEndTimeClick() {
            DateUtils.showTimePicker(getContext(), picker.scheduleTime.end, hm -> updateEnd(hm)).show();
        }

        private void updateEnd(ScheduleTime.HourMinute newEnd) {
            // An end not after the start is stored as 00:00; picking 09:00 as end with start 09:00
            // compares as 0 and yields 00:00.
            picker.scheduleTime.end = newEnd.compareTo(picker.scheduleTime.start) <= 0 ? new ScheduleTime.HourMinute(0, 0) : newEnd;

            endTextView.setText(DateUtils.formatTime(picker.scheduleTime.end));

            picker.notifyTimeChanged();
        }

        /**
         * Reads picker.scheduleTime each time, so it reflects whatever object setScheduleTime last
         * set.
         */
        public void refreshTexts() {
            startTextView.setText(DateUtils.formatTime(picker.scheduleTime.start));
            endTextView.setText(DateUtils.formatTime(picker.scheduleTime.end));
        }
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(ScheduleTime scheduleTime);
    }
}
