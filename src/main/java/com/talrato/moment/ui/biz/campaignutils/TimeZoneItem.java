package com.talrato.moment.ui.biz.campaignutils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A time zone offered by the insights and campaign filters: its id and its offset from GMT.
 */
public class TimeZoneItem {
    public final String id;
    public final int offsetMillis;

    public TimeZoneItem(TimeZone timeZone) {
        this.id = timeZone.getID();
        this.offsetMillis = timeZone.getOffset(System.currentTimeMillis());
    }

    /**
     * For example "(GMT+08:00) Asia/Taipei".
     */
    public String getDisplayName() {
        int minutes = Math.abs(offsetMillis) / 60000;
        return String.format(Locale.ENGLISH, "(GMT%s%02d:%02d) %s", offsetMillis < 0 ? "-" : "+", minutes / 60, minutes % 60, id);
    }
}
