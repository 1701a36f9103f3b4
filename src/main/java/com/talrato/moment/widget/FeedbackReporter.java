/*
 * Shows a feedback dialog as soon as it is constructed. When send is tapped, it opens an email
 * chooser whose body combines the typed comment with the country, language, app version, OS
 * release, device model, today's date and the current user id. Cancel and send both dismiss the
 * dialog.
 */
package com.talrato.moment.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.app.ShareCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talrato.moment.ApplicationLoader;
import com.talrato.moment.R;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedbackReporter {
	private static final String TAG = "FeedbackReporter";

	@BindView(R.id.edittext)
	EditText editText;

	@BindView(R.id.button_cancel)
	Button cancelButton;

	@BindView(R.id.button_send)
	Button sendButton;

	private final Dialog dialog;
	private final Context context;

	public FeedbackReporter(Context context) {
		this.context = context;

		dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
		dialog.setContentView(R.layout.send_feedback_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		// Fills the annotated fields; it needs the content view set above, and the click listeners
		// below depend on it.
		ButterKnife.bind(this, dialog);

		cancelButton.setOnClickListener(this::onCancelClicked);
		sendButton.setOnClickListener(this::onSendClicked);
	}

	private void onCancelClicked(View view) {
		dialog.dismiss();
	}

	private void onSendClicked(View view) {
		sendFeedbackEmail(editText.getText().toString());
		dialog.dismiss();
	}

	/**
	 * Constructing the reporter is enough to display the dialog; this only wraps the constructor.
	 */
	public static FeedbackReporter show(Context context) {
		return new FeedbackReporter(context);
	}

	private void sendFeedbackEmail(String comment) {

		// An empty comment is replaced by a default string. The argument order must match the
		// placeholders in the feedback_content format.
		final String content = context.getString(R.string.feedback_content,
				TextUtils.isEmpty(comment) ? context.getString(R.string.feedback_comments) : comment,
				Locale.getDefault().getCountry(),
				Locale.getDefault().getDisplayLanguage(),
				AppUtils.getAppVersion(),
				Build.VERSION.RELEASE,
				AppUtils.getDeviceModel(context),
				new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(System.currentTimeMillis()),
				AccountStore.getCurrentUserId());

		// The chooser starts from the application's current activity rather than the stored
		// context, and the message/rfc822 type asks for apps that handle email.
		ShareCompat.IntentBuilder.from(ApplicationLoader.currentActivity)
				.setType("message/rfc822")
				.addEmailTo("")
				.setSubject(context.getString(R.string.feedback_subject))
				.setText((CharSequence) content)
				.setChooserTitle((CharSequence) context.getString(R.string.feedback))
				.startChooser();
	}

}
