/*
 * Screen for entering a credit card, either to add one (action 0) or opened from an edit entry
 * point (action 1), that turns the typed card into a Stripe token and registers it through
 * PaymentApi. Text watchers on the card widget set the save button's enabled state from whether
 * the input is complete, and switch the card-number icon between scan and clear. The scan path
 * goes through card.io and comes back in onActivityResult, which fills the number field. Saving
 * shows a loading dialog, creates the token and posts it; on success the server's CreditCard goes
 * back to the caller under "data", and on either failure the dialog is dismissed and a
 * payment-issue dialog is shown.
 */
package com.talrato.moment.ui.biz.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.ToolbarController;
import com.talrato.moment.util.IdGenerator;
import com.talrato.moment.util.KeyboardHelper;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.sdk.TalratoLib;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.view.CreditCardWidget;
import com.talrato.moment.widget.LoadingDialog;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;

import org.parceler.Parcels;

public class AddCreditCardPage extends LayerFragment {
	private static final String TAG = AddCreditCardPage.class.getSimpleName();

	/**
	 * Both codes come from IdGenerator when the class loads, so callers must compare result codes
	 * against these fields, never against literals.
	 */
	public static final int REQUEST_CODE_PAGE = IdGenerator.nextId();
	public static final int REQUEST_CODE_SCAN = IdGenerator.nextId();

	@BindView(R.id.card_widget) CreditCardWidget cardWidget;
	@BindView(R.id.button_save) Button saveButton;
	@BindView(R.id.button_container) View buttonContainer;

	// self-managed
	KeyboardHelper keyboardHelper;

	/**
	 * One watcher is shared by the number, expiry and CVC fields, so an edit in any of them
	 * re-checks the whole form before enabling save.
	 */
	private final TextWatcher cardTextWatcher = new TextWatcher() {
		@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override public void afterTextChanged(Editable s) {
			saveButton.setEnabled(cardWidget.isInputComplete());
		}
	};

	public static void startAddCard(LayerFragment fragment) {
		Bundle args = new Bundle();
		// invalidateToolbar reads "action": 0 gives the add title and any other value gives the
		// edit title.
		args.putInt("action", 0);
		fragment.startFragmentForResult(new AddCreditCardPage(), REQUEST_CODE_PAGE, args);
	}

	public static void startEditCard(LayerFragment fragment, CreditCard card, boolean isDefault) {
		Bundle args = new Bundle();
		args.putInt("action", 1);
		// The card is wrapped with Parceler, so the receiver must use Parcels.unwrap to read it.
		args.putParcelable("source", Parcels.wrap(card));
		args.putBoolean("set_default", isDefault);
		fragment.startFragmentForResult(new AddCreditCardPage(), REQUEST_CODE_PAGE, args);
	}

	@Override public int getLayoutResId() {
		return R.layout.add_credit_card_page;
	}

	@Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);
		cardWidget.setCardNumberTextWatcher(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				ImageView icon = (ImageView) findView(R.id.iv_scan_card);
				// onAssistanceClick checks the "scan" tag: an empty field makes the icon launch
				// card.io, while any text makes it a clear button.
				if (s.length() == 0) {
					icon.setTag("scan");
					icon.setImageResource(R.drawable.credit_card_screen_icon);
				} else {
					icon.setTag(null);
					icon.setImageResource(R.drawable.register_cancel_white);
				}
			}
		});
		cardWidget.setCardNumberTextWatcher(cardTextWatcher);
		cardWidget.setExpiryDateTextWatcher(cardTextWatcher);
		cardWidget.setCvcNumberTextWatcher(cardTextWatcher);
		cardWidget.setOnAssistanceClickListener(assistView -> onAssistanceClick(view, assistView));
		// Save starts disabled because no watcher has fired yet on the empty form.
		saveButton.setEnabled(false);
	}

	private void onAssistanceClick(View view, View assistView) {
		switch (assistView.getId()) {
			case R.id.iv_question_cvv:
				// The keyboard is hidden first so that it does not cover the help dialog.
				ViewUtils.hideKeyboard(view);
				showDialog(BizDialogs.createCardAssistDialog(getContext(), R.drawable.cvv_icon, R.string.card_security_code, R.string.card_security_code_desc));
				break;
			case R.id.iv_question_expiry:
				ViewUtils.hideKeyboard(view);
				showDialog(BizDialogs.createCardAssistDialog(getContext(), R.drawable.expiration_date_icon, R.string.card_expiration_date, R.string.card_expiration_date_desc));
				break;
			case R.id.iv_scan_card:
				// For example, after "4242" is typed the tag is null, so a tap takes the else
				// branch and clears the number instead of scanning.
				if ("scan".equals(assistView.getTag()))
					startActivityForResult(new Intent(getActivity(), CardIOActivity.class)
							.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true)
							.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true)
							.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true)
							.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true), REQUEST_CODE_SCAN);
				else
					cardWidget.setCardNumber("");
				break;
		}
	}

	@Override public void onStart() {
		super.onStart();
		// Soft-input mode belongs to the whole activity window, so it is set here and reset in
		// onStop to keep this page's resize behaviour from reaching the next screen.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The helper is built on the first start; later starts re-attach the layout listener that
		// onStop removes, so starts and stops must stay paired.
		if (null == keyboardHelper)
			keyboardHelper = new KeyboardHelper(getActivity(), buttonContainer);
		else
			keyboardHelper.addLayoutListener();
	}

	@Override public void onStop() {
		super.onStop();
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		// This assumes onStart has run, because until then keyboardHelper is null.
		keyboardHelper.removeLayoutListener();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		// Like onStop, this relies on onStart having created the helper.
		keyboardHelper.release();
	}

	@Override public void invalidateToolbar(ToolbarController controller) {
		super.invalidateToolbar(controller);
		controller.setTitle(getArguments().getInt("action") == 0 ? R.string.add_credit_card : R.string.edit_credit_card);
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A scan with no data or no scan-result extra is ignored, so the field keeps what it had.
		if (requestCode == REQUEST_CODE_SCAN && null != data && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			io.card.payment.CreditCard card = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			cardWidget.setCardNumber(card.cardNumber);
		}
	}

	@OnClick(R.id.button_save) void onSaveClick() {
		// Both guards run before the loading dialog appears, so an early return leaves no dialog
		// to dismiss.
		if (!cardWidget.validateCard()) return;
		final Card card = cardWidget.getCard();
		if (null == card) return;

		LoadingDialog.show(getContext());
		new Stripe(getContext(), TalratoLib.getTestPublishableKey()).createToken(card, new TokenCallback() {
			@Override public void onSuccess(Token token) {
				submitToken(token.getId());
			}

			@Override public void onError(Exception error) {
				error.printStackTrace();
				LoadingDialog.dismiss();
				showDialog(BizDialogs.showPaymentIssue(getContext()));
			}

			private void submitToken(String token) {
				// The token id is posted to the backend, and both outcomes dismiss the loading
				// dialog opened in onSaveClick.
				PaymentApi.addCreditCard(token).then(new ResponseHandler<CreditCard>() {
					@Override
					public void onResult(CreditCard card) {
						LoadingDialog.dismiss();
						// The launch arguments are reused, so the caller receives "action" and any
						// edit extras together with "data".
						Bundle args = getArguments();
						args.putParcelable("data", Parcels.wrap(card));
						finishWithResult(Activity.RESULT_OK, args);
					}

					@Override
					public void failWith(ResponseException error) {
						super.failWith(error);
						LoadingDialog.dismiss();
						showDialog(BizDialogs.showPaymentIssue(getContext()));
					}
				});
			}
		});
	}
}
