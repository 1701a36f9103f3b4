/*
 * Stand-in for card.io's CardIOActivity (io.card:android-sdk): scanning a card needs a camera and
 * card.io's native recognizer, built only for Android, so this machine can't scan. Like card.io on
 * a device that can't scan, the activity ends at once with RESULT_SCAN_NOT_AVAILABLE and no
 * EXTRA_SCAN_RESULT.
 */
package io.card.payment;

import android.app.Activity;
import android.os.Bundle;

public class CardIOActivity extends Activity {
    public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";
    public static final String EXTRA_HIDE_CARDIO_LOGO = "io.card.payment.hideLogo";
    public static final String EXTRA_SUPPRESS_CONFIRMATION = "io.card.payment.suppressConfirmation";
    public static final String EXTRA_SUPPRESS_MANUAL_ENTRY = "io.card.payment.suppressManual";
    public static final String EXTRA_KEEP_APPLICATION_THEME = "io.card.payment.keepApplicationTheme";
    public static final int RESULT_SCAN_NOT_AVAILABLE = RESULT_FIRST_USER + 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_SCAN_NOT_AVAILABLE);
        finish();
    }
}
