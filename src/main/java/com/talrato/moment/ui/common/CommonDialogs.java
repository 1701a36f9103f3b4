/*
 * Static factories that build the app's recurring dialogs: unlock notices, range and GPS warnings,
 * complaint warnings, report and feedback forms, and an unfollow confirmation. Each factory
 * returns a configured dialog without showing it, so the caller decides when to display it.
 * Results go back to the caller through Action or ValueConsumer callbacks attached to dismiss or
 * click listeners. The two report dialogs share one layout and fill it with rows read from the
 * report_reasons.json asset, under the key "post" or "profile". Some factories record an analytics
 * screen name when the dialog is built, not when it is shown.
 */
package com.talrato.moment.ui.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrato.moment.R;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.util.AnalyticsHelper;
import com.talrato.moment.util.AssetUtils;
import com.talrato.moment.util.KeywordSpanBuilder;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.model.User;
import com.talrato.moment.sdk.model.poi.GeoInfo;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.widget.AppDialog;
import com.talrato.moment.widget.dialog.RoundedAppDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonDialogs {

	/**
	 * Wraps a RoundedAppDialog and inserts an icon and a bold heading above its description by
	 * adding views to the description's parent at runtime. Dismissing it by any route records in
	 * settings that the 30-second unlock notice was seen.
	 */
	public static RoundedAppDialog create30SecVideoDialog(Context context) {
		AnalyticsHelper.setCurrentScreen("Studio_30SecNotifView");
		RoundedAppDialog dialog = new RoundedAppDialog(context);
		dialog.setDescription(R.string.unlock_30sec_video);
		dialog.setPositiveButton(R.string.claim_place_tutorial_finish_button);
		dialog.setOnDismissListener(di -> onUnlockDialogDismissed(context, di));

		// Only the parent's top padding changes, to 8dp, so the new icon sits close to the top
		// edge while the other three sides keep the layout's values.
		ViewGroup parent = (ViewGroup) dialog.descriptionTextView.getParent();
		parent.setPadding(parent.getPaddingLeft(), ViewUtils.dpToPixels(8), parent.getPaddingRight(), parent.getPaddingBottom());

		ImageView avatar = new ImageView(context);
		avatar.setImageResource(R.drawable.recording_30s_icon);
		avatar.setLayoutParams(new ViewGroup.LayoutParams(ViewUtils.dpToPixels(120), ViewUtils.dpToPixels(120)));
		// Each insert uses the description's current index, which then pushes the description
		// down. The icon goes in first and the heading second, so the final order is icon,
		// heading, description.
		parent.addView(avatar, parent.indexOfChild(dialog.descriptionTextView));
		ViewUtils.setMargins(avatar, 0, 0, 0, ViewUtils.dpToPixels(16));

		TextView congratulation = new TextView(context);
		congratulation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		parent.addView(congratulation, parent.indexOfChild(dialog.descriptionTextView));
		congratulation.setTextSize(16);
		congratulation.setText(R.string.claim_place_congratulations);
		congratulation.setTypeface(Typeface.DEFAULT_BOLD);
		congratulation.setGravity(Gravity.CENTER_HORIZONTAL);
		congratulation.setTextColor(Color.BLACK);
		ViewUtils.setMargins(congratulation, 0, 0, 0, ViewUtils.dpToPixels(16));

		return dialog;
	}

	/**
	 * Runs on every dismissal, so the flag is saved whether the user taps the button or closes the
	 * dialog some other way.
	 */
	private static void onUnlockDialogDismissed(Context context, DialogInterface di) {
		ServiceManager.getInstance(context).settings.markThirtySecondUnlockSeen();
	}

	/**
	 * The optional onDismissAction runs once the dialog is gone; passing null just closes the
	 * dialog with no follow-up.
	 */
	public static AppDialog createUserNotFoundDialog(Context context, Action onDismissAction) {
		return AppDialog.create(context).setMessage(R.string.user_not_found).enableDefaultButtons().setOnDismissListener(di -> onUserNotFoundDismissed(onDismissAction, di));
	}

	private static void onUserNotFoundDismissed(Action onDismissAction, DialogInterface di) {
		if (onDismissAction != null) onDismissAction.call();
	}

	/**
	 * geoInfo.place must be non-null, because its name fills the out-of-range message; the
	 * caller's listener is attached unchanged.
	 */
	public static AppDialog createOutOfRangeDialog(Context context, GeoInfo geoInfo, DialogInterface.OnDismissListener listener) {
		AnalyticsHelper.setCurrentScreen("Studio_BonusWarning");
		return AppDialog.create(context).setMessage(context.getString(R.string.geoinfo_popin_out_of_range, geoInfo.place.name)).setOnDismissListener(listener).enableDefaultButtons();
	}

	public static AppDialog createNotStartedDialog(Context context, GeoInfo geoInfo) {
		// A popIn type of exactly "g" selects the gift wording; any other type, including null,
		// falls back to the generic not-started message.
		return AppDialog.create(context).setMessage(context.getString("g".equals(geoInfo.popIn.type) ? R.string.geoinfo_gift_not_started_yet : R.string.geoinfo_popin_not_started_yet)).enableDefaultButtons();
	}

	public static Dialog createAbnormalGpsDialog(Context context) {
		RoundedAppDialog dialog = new RoundedAppDialog(context);
		dialog.setTitle(R.string.abnormal_gps_activity);
		dialog.setDescription(R.string.popin_not_allowed);
		return dialog;
	}

	public static Dialog createPostingBlockedDialog(Context context) {
		RoundedAppDialog dialog = new RoundedAppDialog(context);
		dialog.setTitle(R.string.action_blocked);
		// The description is a styled text built from the posting_blocked template, with the
		// help-center and terms-of-use string ids and a bold StyleSpan handed to
		// KeywordSpanBuilder as suppliers.
		dialog.setDescription(KeywordSpanBuilder.create(context).withTemplateRes(R.string.posting_blocked)
				.withStringIds(() -> Arrays.asList(R.string.url_helpcenter, R.string.url_terms_of_use))
				.withStyles(() -> Collections.singletonList(new StyleSpan(Typeface.BOLD)))
				.build());
		return dialog;
	}

	public static Dialog createPostComplaintDialog(Context context, Action onDismissAction) {
		RoundedAppDialog dialog = new RoundedAppDialog(context);
		dialog.setTitle(R.string.warning);
		dialog.setDescription(R.string.received_post_complaints);
		dialog.setOnDismissListener(di -> onPostComplaintDismissed(onDismissAction, di));
		return dialog;
	}

	private static void onPostComplaintDismissed(Action onDismissAction, DialogInterface di) {
		if (onDismissAction != null) onDismissAction.call();
	}

	public static Dialog createProfileComplaintDialog(Context context, Action onDismissAction) {
		RoundedAppDialog dialog = new RoundedAppDialog(context);
		dialog.setTitle(R.string.warning);
		dialog.setDescription(R.string.received_profile_complaints);
		dialog.setOnDismissListener(di -> onProfileComplaintDismissed(onDismissAction, di));
		return dialog;
	}

	private static void onProfileComplaintDismissed(Action onDismissAction, DialogInterface di) {
		if (onDismissAction != null) onDismissAction.call();
	}

	/**
	 * Differs from the profile variant only in its title and in reading reasons under the "post"
	 * key.
	 */
	public static Dialog createReportPostDialog(Context context, ValueConsumer<String> consumer) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.send_report_dialog);
		((TextView) dialog.findViewById(R.id.textview_title)).setText(R.string.report_post_title);
		populateReportReasons(dialog, dialog.findViewById(R.id.container), "post", consumer);
		return dialog;
	}

	public static Dialog createReportProfileDialog(Context context, ValueConsumer<String> consumer) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.send_report_dialog);
		((TextView) dialog.findViewById(R.id.textview_title)).setText(R.string.report_profile_title);
		populateReportReasons(dialog, dialog.findViewById(R.id.container), "profile", consumer);
		return dialog;
	}

	// Adds one clickable row per reason listed under the given key in report_reasons.json.
	private static void populateReportReasons(Dialog dialog, ViewGroup parent, String target, ValueConsumer<String> consumer) {
		try {
			// Inside the chosen key, each JSON key names a string resource used as the row label,
			// and its value is the text later handed to the consumer.
			JSONObject json = new JSONObject(AssetUtils.readAsset(parent.getContext(), "report_reasons.json")).optJSONObject(target);
			for (Iterator<String> iter = json.keys(); iter.hasNext(); ) {
				String key = iter.next();
				// The key is resolved by name at runtime, so each key in the asset needs a string
				// resource with the same name.
				int stringId = ViewUtils.getResourceId(parent.getContext(), "string", key);
				String desc = json.getString(key);
				TextView reason = new TextView(parent.getContext());
				reason.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				reason.setMinHeight(ViewUtils.dpToPixels(68));
				reason.setTextSize(16);
				reason.setTextColor(Color.parseColor("#8a000000"));
				reason.setPadding(0, ViewUtils.dpToPixels(12), 0, ViewUtils.dpToPixels(12));
				reason.setText(parent.getResources().getString(stringId));
				// desc is captured per row, so each row reports its own JSON value, not the label
				// shown on screen.
				reason.setOnClickListener(v -> onReportReasonClicked(dialog, consumer, desc, v));
				parent.addView(reason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dismisses the dialog first, then delivers the chosen description to the consumer exactly
	 * once per tap.
	 */
	private static void onReportReasonClicked(Dialog dialog, ValueConsumer consumer, String desc, View v) {
		dialog.dismiss();
		consumer.accept(desc);
	}

	public static Dialog createFeedbackDialog(Context context, ValueConsumer<String> consumer) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.send_feedback_dialog);
		((TextView) dialog.findViewById(R.id.title)).setText(R.string.report);
		Button sendButton = dialog.findViewById(R.id.button_send);
		Button cancelButton = dialog.findViewById(R.id.button_cancel);
		EditText feedback = dialog.findViewById(R.id.edittext);
		// Keeps Send enabled only while the field holds at least one character, re-evaluated after
		// every edit.
		feedback.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) { sendButton.setEnabled(s.length() > 0); }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		});
		feedback.setHint(context.getString(R.string.reasons_to_report));
		sendButton.setOnClickListener(v -> onFeedbackSend(dialog, feedback, consumer, v));
		// Send starts disabled because the watcher fires only on changes, and the field starts
		// empty.
		sendButton.setEnabled(false);
		cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
		return dialog;
	}

	/**
	 * The dialog closes even when the text is empty, and the consumer is called only with
	 * non-empty content. This second check covers text that was emptied without the button state
	 * catching up.
	 */
	private static void onFeedbackSend(Dialog dialog, EditText feedback, ValueConsumer consumer, View v) {
		dialog.dismiss();
		String content = feedback.getText().toString();
		if (!TextUtils.isEmpty(content)) consumer.accept(content);
	}

	/**
	 * Uses cancel rather than dismiss, so any cancel listener on the dialog fires before it
	 * closes.
	 */
	private static void dismissDialog(Dialog dialog, View v) { dialog.cancel(); }

	/**
	 * The confirmation message is formatted with the profile's uid, and the consumer receives true
	 * for OK or false for Cancel.
	 */
	public static AppDialog createUnfollowConfirmDialog(Context context, User profile, ValueConsumer<Boolean> consumer) {
		return AppDialog.create(context).setMessageFormat(R.string.unfollow_confirm, profile.uid)
				.setPositiveButton(R.string.ok, (di, which) -> onUnfollowConfirmed(consumer, di, which))
				.setNegativeButton(R.string.cancel, (di, which) -> onUnfollowCancelled(consumer, di, which));
	}

	private static void onUnfollowConfirmed(ValueConsumer consumer, DialogInterface di, int which) { consumer.accept(true); }

	private static void onUnfollowCancelled(ValueConsumer consumer, DialogInterface di, int which) { consumer.accept(false); }
}
