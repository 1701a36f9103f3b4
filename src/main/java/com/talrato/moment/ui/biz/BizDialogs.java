/*
 * Builds the app's confirmation and notice dialogs. Each method either configures an AppDialog
 * through chained setters and returns it, or puts a layout into a translucent, title-less Dialog
 * and wires its buttons. The Dialog builders return without calling show(), so the caller shows
 * them. Caller-supplied callbacks receive the user's choice, or run when the dialog is dismissed.
 */
package com.talrato.moment.ui.biz;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.widget.AppDialog;

public class BizDialogs {

	/**
	 * Yes dismisses the dialog first and then runs discardChanges. A null action turns Yes into a
	 * plain close, the same as No.
	 */
	public static AppDialog showDiscardChanges(Context context, Action discardChanges) {
		return AppDialog.create(context)
				.setMessage(R.string.discard_changes)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					dialog.dismiss();
					if (discardChanges != null)
						discardChanges.call();
				})
				.setNegativeButton(R.string.no, (dialog, which) -> {
					dialog.dismiss();
				});
	}

	/**
	 * The hint layout has a single button, and pressing it only closes the dialog.
	 */
	public static Dialog createGeoInfoHintDialog(Context context) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.geoinfo_selection_hint_dialog);
		dialog.findViewById(R.id.button).setOnClickListener(v -> dialog.dismiss());
		return dialog;
	}

	/**
	 * The "don't show again" text view acts as a checkbox through its selected state. The button
	 * passes that state to the callback and then dismisses, so the callback runs while the dialog
	 * is still up.
	 */
	public static Dialog createGeoInfoSelectionDialog(Context context, ValueConsumer<Boolean> callback) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.geoinfo_selection_dialog);
		View textView = dialog.findViewById(R.id.textview_dont_show_again);
		// Each click flips the selection, so an even number of clicks reports false again.
		textView.setOnClickListener(v -> v.setSelected(!v.isSelected()));
		dialog.findViewById(R.id.button).setOnClickListener(v -> {
			if (callback != null)
				callback.accept(textView.isSelected());
			dialog.dismiss();
		});
		return dialog;
	}

	// campaign

	public static AppDialog showActionBlocked(Context context) {
		// Same blocked notice, with nothing run on dismissal.
		return showActionBlocked(context, null);
	}

	/**
	 * The listener fires on any dismissal, not only on a button press. A null onDismiss is
	 * skipped.
	 */
	public static AppDialog showActionBlocked(Context context, Action onDismiss) {
		return AppDialog.create(context)
				.setTitle(R.string.action_blocked)
				.setMessage(R.string.campaign_action_blocked).enableDefaultButtons()
				.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
					if (onDismiss != null)
						onDismiss.call();
				});
	}

	/**
	 * icon, title and description are resource ids, passed straight to setImageResource and
	 * setText(int).
	 */
	public static Dialog createCardAssistDialog(Context context, int icon, int title, int description) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(R.layout.card_assist_dialog);
		((ImageView) dialog.findViewById(R.id.imageview_icon)).setImageResource(icon);
		((TextView) dialog.findViewById(R.id.textview_title)).setText(title);
		((TextView) dialog.findViewById(R.id.textview_description)).setText(description);
		dialog.findViewById(R.id.button_ok).setOnClickListener(v -> dialog.dismiss());
		// Touching outside the card does not close it, so the OK button is the only on-screen way
		// out.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	/**
	 * Delete reports 0 and Edit reports 1. The callback is called without a null check, so it must
	 * not be null.
	 */
	public static AppDialog showPaymentFailure(Context context, ValueConsumer<Integer> callback) {
		return AppDialog.create(context)
				.setTitle(R.string.payment_failure)
				.setMessage(R.string.solve_payment_failure)
				.setNegativeButton(R.string.delete, (dialog, which) -> {
					callback.accept(0);
				})
				.setPositiveButton(R.string.edit, (dialog, which) -> {
					callback.accept(1);
				});
	}

	/**
	 * onEdit is called without a null check, so it must not be null.
	 */
	public static AppDialog showPaymentFailureOnDefault(Context context, Action onEdit) {
		return AppDialog.create(context)
				.setTitle(R.string.payment_failure)
				.setMessage(R.string.solve_payment_failure_on_default).enableDefaultButtons()
				.setPositiveButton(R.string.edit, (dialog, which) -> {
					onEdit.call();
				});

	}

	/**
	 * onDelete must not be null, because the positive button calls it directly.
	 */
	public static AppDialog showConfirmDeletePaymentMethod(Context context, Action onDelete) {
		return AppDialog.create(context)
				.setMessage(R.string.confirm_delete_payment_method).enableDefaultButtons()
				.setPositiveButton(R.string.delete, (dialog, which) -> {
					onDelete.call();
				});
	}

	public static AppDialog showPaymentIssue(Context context) {
		return AppDialog.create(context)
				.setTitle(R.string.payment_issue).setMessage(R.string.payment_issue_desc)
				.enableDefaultButtons();
	}

	/**
	 * Yes reports true and No reports false. The callback must not be null.
	 */
	public static AppDialog showSetAsPrimary(Context context, ValueConsumer<Boolean> callback) {
		return AppDialog.create(context)
				.setTitle(R.string.set_as_primary).setMessage(R.string.set_as_primary_desc)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					callback.accept(true);
				})
				.setNegativeButton(R.string.no, (dialog, which) -> {
					callback.accept(false);
				});
	}

	/**
	 * onInit runs on every dismissal, whichever button closed the dialog, and must not be null.
	 */
	public static AppDialog showChargeUnpaidBalances(Context context, Action onInit) {
		return AppDialog.create(context)
				.setMessage(R.string.charge_unpaid_balances).enableDefaultButtons()
				.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> {
					onInit.call();
				});
	}

	public static AppDialog showBalancePaid(Context context) {
		return AppDialog.create(context)
				.setMessage(R.string.balance_paid).enableDefaultButtons();
	}
}
