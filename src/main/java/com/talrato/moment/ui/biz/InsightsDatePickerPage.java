/*
 * A page for choosing the time period shown by the insights: one of three presets (last 7 days,
 * last 14 days, last month) or a custom start and end date. show passes the current period label
 * in as an argument, initViews reads that label to preselect an option and work out its dates, and
 * setupListeners then wires the clicks. Preset clicks set endDate to now and startDate a fixed
 * number of days back. Custom dates come through showDatePicker and the two picked callbacks,
 * which clamp the range and store backup copies, so that switching to a preset and back restores
 * the custom dates. finish2 returns the label and both dates as millis only when both are set;
 * otherwise it flags the missing fields and asks the user to stay or discard.
 */
package com.talrato.moment.ui.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.ui.biz.campaignutils.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Lets the user pick the time period shown in the insights, either a preset or a custom start and end date.
 */
public class InsightsDatePickerPage extends LayerFragment {

    @BindView(R.id.period_text) TextView periodText;
    @BindView(R.id.hours_icon) ImageView hoursIcon;
    @BindView(R.id.hours_icon2) ImageView hoursIcon2;
    @BindView(R.id.last_7_days_text) TextView last7DaysText;
    @BindView(R.id.last_14_days_text) TextView last14DaysText;
    @BindView(R.id.last_1_month_text) TextView last1monthText;
    @BindView(R.id.choose_a_time_period_text) TextView chooseATimePeriodText;
    @BindView(R.id.start_layout) RelativeLayout startLayout;
    @BindView(R.id.start_icon) ImageView startIcon;
    @BindView(R.id.start_text) TextView startText;
    @BindView(R.id.end_layout) RelativeLayout endLayout;
    @BindView(R.id.end_icon) ImageView endIcon;
    @BindView(R.id.end_text) TextView endText;

    private User user;
    private Date startDate = null;
    private Date endDate = null;
    /**
     * The backups hold the last custom dates, so selectOption can restore them when the custom
     * option is chosen again. If the page opens on a preset, nothing writes them before that, so
     * the custom rows first show the time the page was constructed.
     */
    private Date startDateBackup = new Date();
    private Date endDateBackup = new Date();

    public static void show(LayerFragment parent, String period) {
        InsightsDatePickerPage page = new InsightsDatePickerPage();
        // The user read here is not used by any method on this page.
        page.user = AccountStore.getCurrentUser();
        Bundle args = new Bundle();
        args.putString("BUNDLE_KEY_PERIOD", period);
        page.setArguments(args);
        // The result comes back as the Bundle built in finish2, or as RESULT_CANCELED with no
        // extras if the user discards.
        parent.startFragmentForResult(page, 21862, null);
    }

    @Override
    public int getLayoutResId() { return R.layout.calendar_page; }

    @Override
    public void onFragmentCreated(View view, Bundle savedInstanceState) {
        super.onFragmentCreated(view, savedInstanceState);

        setScreenName("Insights_TimePeriod");

        initViews();
        setupListeners();
    }

    private void initViews() {
        // These four selection states are reset again by the selectOption call in each branch
        // below.
        last7DaysText.setSelected(true);
        last14DaysText.setSelected(false);
        last1monthText.setSelected(false);
        chooseATimePeriodText.setSelected(false);

        startIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
        startText.setTextColor(0xFF9B9B9B);
        endIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
        endText.setTextColor(0xFF9B9B9B);

        Bundle arg = getArguments();
        String period = arg.getString("BUNDLE_KEY_PERIOD");
        periodText.setText(period);

        // The incoming label is matched case-insensitively against the three preset strings, and
        // anything else is treated as a custom "start - end" label.
        if (getString(R.string.insights_last_7_days).equalsIgnoreCase(period)) {
            selectOption(last7DaysText);

            endDate = new Date();
            // The offsets use long arithmetic because 30 days is 2,592,000,000 ms, which is more
            // than Integer.MAX_VALUE (2,147,483,647). Seven days is 604,800,000 ms.
            startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 7);
        } else if (getString(R.string.insights_last_14_days).equalsIgnoreCase(period)) {
            selectOption(last14DaysText);

            endDate = new Date();
            startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 14);
        } else if (getString(R.string.insights_last_1_month).equalsIgnoreCase(period)) {
            selectOption(last1monthText);

            endDate = new Date();
            startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 30);
        } else {
            selectOption(chooseATimePeriodText);

            // custom period text has the form "start - end"
            String strStart = period.split("\\-")[0].trim();
            String strEnd = period.split("\\-")[1].trim();
            try {
                startDate = DateUtils.PERIOD_FORMAT.parse(strStart);
                endDate = DateUtils.PERIOD_FORMAT.parse(strEnd);
                // Each string is parsed a second time so that each backup is a separate Date
                // object from the working date.
                startDateBackup = DateUtils.PERIOD_FORMAT.parse(strStart);
                endDateBackup = DateUtils.PERIOD_FORMAT.parse(strEnd);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The custom dates are drawn here after selectOption because selectOption ran while
            // the backups still held their construction-time values.
            startIcon.setImageResource(R.drawable.schedule_icon_camp);
            startText.setTextColor(0xFF000000);
            startText.setText(DateUtils.DISPLAY_FORMAT.format(startDate));
            endIcon.setImageResource(R.drawable.schedule_icon_camp);
            endText.setTextColor(0xFF000000);
            endText.setText(DateUtils.DISPLAY_FORMAT.format(endDate));
        }
    }

    private void setupListeners() {
        // These listeners are set only after initViews, which picks its initial option by
        // calling selectOption directly.
        last7DaysText.setOnClickListener(v -> onLast7DaysClick(v));
        last14DaysText.setOnClickListener(v -> onLast14DaysClick(v));
        last1monthText.setOnClickListener(v -> onLast1MonthClick(v));
        chooseATimePeriodText.setOnClickListener(v -> onChooseTimePeriodClick(v));
        startLayout.setOnClickListener(v -> onStartLayoutClick(v));
        endLayout.setOnClickListener(v -> onEndLayoutClick(v));
    }

    private void onLast7DaysClick(View view) {
        selectOption(view);
        // The label is set from the preset string itself, so initViews recognises it as a preset
        // when it comes back in as the period argument.
        periodText.setText(R.string.insights_last_7_days);
        endDate = new Date();
        startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 7);
    }

    private void onLast14DaysClick(View view) {
        selectOption(view);
        periodText.setText(R.string.insights_last_14_days);
        endDate = new Date();
        startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 14);
    }

    private void onLast1MonthClick(View view) {
        selectOption(view);
        periodText.setText(R.string.insights_last_1_month);
        endDate = new Date();
        startDate = new Date(endDate.getTime() - 1000L * 60 * 60 * 24 * 30);
    }

    private void onChooseTimePeriodClick(View view) {
        // selectOption restores the backup dates and refills the labels from them, so
        // updatePeriodText can build "start - end" from the label texts.
        selectOption(view);
        updatePeriodText();
    }

    private void onStartLayoutClick(View view) {
        // If no start date exists yet, showDatePicker opens the dialog on today.
        showDatePicker(true, this.startDate, this::onStartDatePicked);
    }
    private void onStartDatePicked(Date date) {
        this.startDate = date;

        startIcon.setImageResource(R.drawable.schedule_icon_camp);
        startText.setTextColor(0xFF000000);
        startText.setText(DateUtils.DISPLAY_FORMAT.format(date));

        // keep the range within 89 days and the end not before the start
        if ((this.endDate != null) && (this.endDate.getTime() > this.startDate.getTime() + 1000L * 60 * 60 * 24 * 89)) {
            this.endDate = new Date(this.startDate.getTime() + 1000L * 60 * 60 * 24 * 89);
            startIcon.setImageResource(R.drawable.schedule_icon_camp);
            endIcon.setImageResource(R.drawable.schedule_icon_camp);
            endText.setTextColor(0xFF000000);
            endText.setText(DateUtils.DISPLAY_FORMAT.format(this.endDate));
            // The end backup shares the same Date object as endDate.
            this.endDateBackup = this.endDate;
        } else if ((this.endDate != null) && (this.startDate.getTime() > this.endDate.getTime())) {
            this.endDate = new Date(this.startDate.getTime());
            startIcon.setImageResource(R.drawable.schedule_icon_camp);
            endIcon.setImageResource(R.drawable.schedule_icon_camp);
            endText.setTextColor(0xFF000000);
            endText.setText(DateUtils.DISPLAY_FORMAT.format(this.endDate));
            this.endDateBackup = this.endDate;
        }
        this.startDateBackup = startDate;

        // This runs last, so the period text is built from both labels after any clamping.
        updatePeriodText();
    }
    private void onEndLayoutClick(View view) {
        showDatePicker(false, this.endDate, this::onEndDatePicked);
    }

    private void onEndDatePicked(Date date) {
        this.endDate = date;

        endIcon.setImageResource(R.drawable.schedule_icon_camp);
        endText.setTextColor(0xFF000000);
        endText.setText(DateUtils.DISPLAY_FORMAT.format(date));

        // keep the range within 89 days
        if (this.startDate != null && (this.endDate.getTime() > this.startDate.getTime() + 1000L * 60 * 60 * 24 * 89)) {
            this.startDate = new Date(this.endDate.getTime() - 1000L * 60 * 60 * 24 * 89);
            endIcon.setImageResource(R.drawable.schedule_icon_camp);
            startIcon.setImageResource(R.drawable.schedule_icon_camp);
            startText.setTextColor(0xFF000000);
            startText.setText(DateUtils.DISPLAY_FORMAT.format(this.startDate));
            this.startDateBackup = this.startDate;
        }
        endDateBackup = endDate;

        updatePeriodText();
    }

    @Override
    public void invalidateToolbar(ToolbarController toolbar) {
        super.invalidateToolbar(toolbar);
        toolbar.setTitle(R.string.insights_calendar);
    }

    /**
     * This selects exactly one of the four options. For a preset it hides the date rows and resets
     * both labels to the placeholder, which updatePeriodText reads as empty.
     */
    private void selectOption(View view) {
        // Any selection first shows the first hours icon. updatePeriodText may swap the two icons
        // back when the custom range has no dates.
        hoursIcon.setVisibility(View.VISIBLE);
        hoursIcon2.setVisibility(View.GONE);
        last7DaysText.setSelected(false);
        last14DaysText.setSelected(false);
        last1monthText.setSelected(false);
        chooseATimePeriodText.setSelected(false);
        view.setSelected(true);

        // This check reads the new selection, so it is true only when the clicked view is the
        // custom option.
        if (chooseATimePeriodText.isSelected()) {
            startLayout.setVisibility(View.VISIBLE);
            endLayout.setVisibility(View.VISIBLE);
            this.startDate = this.startDateBackup;
            this.endDate = this.endDateBackup;

            startIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
            startText.setTextColor(0xFF9B9B9B);
            // A null date keeps the placeholder styling, and finish2 later flags it as required.
            if (this.startDate != null) {
                startIcon.setImageResource(R.drawable.schedule_icon_camp);
                startText.setTextColor(0xFF000000);
                startText.setText(DateUtils.DISPLAY_FORMAT.format(this.startDate));
            }
            endIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
            endText.setTextColor(0xFF9B9B9B);
            if (this.endDate != null) {
                endIcon.setImageResource(R.drawable.schedule_icon_camp);
                endText.setTextColor(0xFF000000);
                endText.setText(DateUtils.DISPLAY_FORMAT.format(this.endDate));
            }
        } else {
            startLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.GONE);
            // Resetting to the placeholder makes updatePeriodText treat both sides as empty if it
            // runs before a custom date is picked again.
            startText.setText(R.string.insights_date_placeholder);
            endText.setText(R.string.insights_date_placeholder);
        }
    }

    private void showDatePicker(boolean isStart, Date date, ValueConsumer<Date> onDatePicked) {
        // A null date only changes the day the dialog opens on. The field itself stays null until
        // a date is picked.
        if (date == null) { date = new Date(); }
        DatePickerDialog datePickerDialog = DateUtils.createDatePickerDialog(getContext(), date.getTime(), millis -> notifyDatePicked(onDatePicked, millis));

        if (isStart) {
            if (this.endDate != null) {
                // Both branches cap the start picker at the current time.
                long max = new Date().getTime();
                datePickerDialog.getDatePicker().setMaxDate(max);
            } else {
                long max = new Date().getTime();
                datePickerDialog.getDatePicker().setMaxDate(max);
            }
        } else {
            // The end picker is limited to the range from startDate to now when a start exists.
            // This is what lets onEndDatePicked skip the end-before-start case.
            if (this.startDate != null) {
                long min = this.startDate.getTime();
                long maxTmp = new Date().getTime();
                datePickerDialog.getDatePicker().setMinDate(min);
                datePickerDialog.getDatePicker().setMaxDate(maxTmp);
            } else {
                long max = new Date().getTime();
                datePickerDialog.getDatePicker().setMaxDate(max);
            }
        }
        showDialog(datePickerDialog);
    }

    private static void notifyDatePicked(ValueConsumer<Date> onDatePicked, Long millis) {
        if (onDatePicked != null) {
            // The millis from the dialog are wrapped in a new Date and passed to the caller's
            // consumer. A null consumer means the pick is ignored.
            onDatePicked.accept(new Date(millis));
        }
    }

    private void updatePeriodText() {
        // Each label counts as empty while it shows the placeholder, so a date is read from the
        // visible text, not from the Date fields.
        String start = TextUtils.equals(startText.getText().toString(), getString(R.string.insights_date_placeholder)) ? "" : startText.getText().toString();
        String end = TextUtils.equals(endText.getText().toString(), getString(R.string.insights_date_placeholder)) ? "" : endText.getText().toString();
        // With no dates on either side, the period text is cleared and the second hours icon is
        // shown in place of the first.
        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
            periodText.setText("");
            hoursIcon.setVisibility(View.GONE);
            hoursIcon2.setVisibility(View.VISIBLE);
        } else {
            // If only one side is set, the text still has the " - " separator with an empty half.
            // When this text is passed back in as the period argument, initViews splits it on
            // '-' and parses each half with PERIOD_FORMAT.
            periodText.setText(start + " - " + end);
            hoursIcon.setVisibility(View.VISIBLE);
            hoursIcon2.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish2() {

        // Both dates must be set. Presets always set them, so this fails only for a custom range
        // that is missing a side.
        if (startDate != null && endDate != null) {
            Bundle result = new Bundle();
            // The label is returned alongside the millis so a caller can pass it back into show to
            // reopen the page in the same state.
            result.putString("BUNDLE_KEY_PERIOD", periodText.getText().toString());
            result.putLong("BUNDLE_KEY_START_DATE", startDate.getTime());
            result.putLong("BUNDLE_KEY_END_DATE", endDate.getTime());
            setResult(Activity.RESULT_OK, result);
            super.finish2();
        } else {
            if (startDate == null) {
                startIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
                startText.setTextColor(0xFFFF0000);
                startText.setText(R.string.error_field_required);
            }
            if (endDate == null) {
                endIcon.setImageResource(R.drawable.schedule_icon_camp_gray);
                endText.setTextColor(0xFFFF0000);
                endText.setText(R.string.error_field_required);
            }

            // The same listener serves both buttons. onUnsavedDialogClick tells them apart by the
            // button code.
            DialogInterface.OnClickListener onClickListener = (DialogInterface di, int which) -> onUnsavedDialogClick(di, which);

            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.insights_select_valid_time)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .setNegativeButton(R.string.discard, onClickListener)
                    .show();
        }
    }

    private void onUnsavedDialogClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The positive button only dismisses the dialog and leaves the page open for another try.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResultCode(Activity.RESULT_CANCELED);
            // super.finish2 is called directly so the page closes without going through this
            // class's date check again.
            super.finish2();
        }
    }
}
