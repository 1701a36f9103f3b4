/*
 * Both public methods differ only in the message they show and share ask, which builds one dialog
 * and reports the user's choice to the callback, so each question is asked by a single call with
 * no setup.
 */
package com.talrato.moment.util;

import android.app.AlertDialog;
import android.content.Context;

import com.talrato.moment.R;
import com.talrato.moment.callback.ValueConsumer;

/**
 * The studio's yes/no questions before it opens: the answer goes to the callback, false when the
 * dialog is cancelled.
 */
public final class DialogUtil {
    private DialogUtil() {}

    public static void confirm(Context context, ValueConsumer<Boolean> callback) {
        ask(context, R.string.studio_mode_confirm, callback);
    }

    public static void confirmStudio(Context context, ValueConsumer<Boolean> callback) {
        ask(context, R.string.studio_open_confirm, callback);
    }

    private static void ask(Context context, int message, ValueConsumer<Boolean> callback) {
        // OK sends true and Cancel sends false; a button press dismisses rather than cancels the
        // dialog, so the cancel listener covers only back or an outside touch, which also sends
        // false.
        new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> callback.accept(true))
                .setNegativeButton(R.string.cancel, (dialog, which) -> callback.accept(false))
                .setOnCancelListener(dialog -> callback.accept(false))
                .show();
    }
}
