/*
 * Shows the user's saved credit cards in a RecyclerView and lets them add, edit, delete and choose
 * a default card, updating the list after each server change. The adapter starts with the
 * EMPTY_CARD hint row, and an ADD_CARD row is appended while fewer than 10 real cards are listed.
 * getRealCards filters out both of these marker rows. Cards come either from the CampaignUtils
 * cache or from PaymentApi. The data observer registered in loadContent writes the real cards back
 * to that cache after each insert, change or removal. Row clicks reach the page through
 * CardActionListener, and results from AddCreditCardPage arrive in onResultReceived.
 */
package com.talrato.moment.ui.biz.payment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.LayerFragment;
import com.talrato.moment.base.Logger;
import com.talrato.moment.callback.Action;
import com.talrato.moment.callback.Collectors;
import com.talrato.moment.callback.Stream;
import com.talrato.moment.callback.ValueConsumer;
import com.talrato.moment.prefs.MiscPrefs;
import com.talrato.moment.sdk.ResponseException;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.callback.BooleanHandler;
import com.talrato.moment.sdk.model.biz.payment.CreditCard;
import com.talrato.moment.service.core.ServiceManager;
import com.talrato.moment.ui.biz.BizDialogs;
import com.talrato.moment.ui.biz.campaignutils.CampaignUtils;
import com.talrato.moment.ui.biz.view.CreditCardPreview;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSnackbar;
import com.talrato.moment.widget.LoadingDialog;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;
import com.google.common.collect.Lists;

import java.util.List;

import org.parceler.Parcels;

/**
 * 此頁面的 crutial event 會透過 adapter observer 來存檔
 */
public class PaymentMethodsPage extends HapticTabChildFragment {
	private static final String TAG = PaymentMethodsPage.class.getSimpleName();

	@BindView(R.id.listview) RecyclerView listView;

	private CreditCardAdapter adapter;
	/**
	 * Context menu items are added under this group id so that onContextItemSelected can pass
	 * other fragments' menu items to super.
	 */
	public final int menuGroupId = hashCode();

	/**
	 * Set by a long click just before showContextMenu. onCreateContextMenu and
	 * onContextItemSelected read it, so it must be non-null by then.
	 */
	private CreditCard selectedCard; // 被點到的卡

	@Override public int getLayoutResId() { return R.layout.payment_methods_page; }

	@Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);

		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setItemAnimator(new DefaultItemAnimator());

		// The adapter starts with only the hint row, which is why every load inserts cards at
		// position 1.
		adapter = new CreditCardAdapter(this, Lists.newArrayList(new CreditCard[]{CreditCardAdapter.EMPTY_CARD}));

		listView.setAdapter(adapter);

		// The adapter calls this listener without a null check, so it has to be set before any row
		// can be clicked.
		adapter.setCardActionListener(new CreditCardAdapter.CardActionListener() {
			@Override public void onAddCard() {
				AddCreditCardPage.startAddCard((LayerFragment) getParentFragment());
			}

			@Override public void onCardSelected(CreditCard card) {
				// For an invalid primary card, the only option is to edit it. For an invalid
				// non-primary card, the dialog can delete it or edit it. A valid non-primary card
				// asks to become the default. A valid primary card does nothing.
				if (!card.isValid) {
					if (card.isPrimary) {
						showDialog(BizDialogs.showPaymentFailureOnDefault(getContext(), () -> editCard(card)));
					} else {
						showDialog(BizDialogs.showPaymentFailure(getContext(), confirm -> confirmDelete(card, confirm)));
					}
				} else if (!card.isPrimary)
					setDefaultCardWithPrompt(card, true, null);
			}

			private void editCard(CreditCard card) {
				PaymentMethodsPage.this.editCard(card, true);
			}

			private void confirmDelete(CreditCard card, Integer confirm) {
				// The failure dialog reports its choice as an Integer: 0 deletes the card, and any
				// other value opens the editor with set_default true.
				if (confirm == 0) {
					deleteCard(card, true, () -> showDeleted(), null);
				} else PaymentMethodsPage.this.editCard(card, true);
			}

			private void showDeleted() {
				AppSnackbar.make(getActivity(), R.string.deleted).show();
			}

			// Long clicks come only from regular card rows, so selectedCard is never one of the
			// marker rows.
			@Override public void onCardEdit(CreditCard card) {
				selectedCard = card;
				showContextMenu(listView);
			}
		});
	}

	@Override protected void loadContent() {
		super.loadContent();

		// The cache path fills the list synchronously. The server path shows a loading dialog and
		// fills the list from the callback.
		if (CampaignUtils.hasCreditCards()) {
			setLoadCompleted(true);

			List<CreditCard> cards = CampaignUtils.loadCreditCards();
			// With no cards saved, the add page opens straight away instead of showing an empty
			// list.
			if (cards.isEmpty()) AddCreditCardPage.startAddCard((LayerFragment) getParentFragment());
			else adapter.insertItems(1, cards);

			// The add row appears only while there is room below the limit of 10. For example, 9
			// cached cards give hint, 9 cards, add; 10 cards give no add row.
			if (cards.size() < 10) adapter.addItem(CreditCardAdapter.ADD_CARD);
		} else { // 需向 server 取得資料
			LoadingDialog.show(getContext());
			PaymentApi.getCreditCards(10).then(new ResponseHandler<List<CreditCard>>() {
				@Override public void onResult(List<CreditCard> cards) {
					setLoadCompleted(true);

					// Adapter changes are posted to the UI thread because the response handler's
					// thread isn't guaranteed.
					runOnUiThread(() -> insertCards(cards));
					LoadingDialog.dismiss();
				}

				@Override public void failWith(ResponseException e) {
					super.failWith(e);
					LoadingDialog.dismiss();
					setLoadCompleted(true);
				}

				private void insertCards(List cards) {
					if (cards.isEmpty()) AddCreditCardPage.startAddCard((LayerFragment) getParentFragment());
					else {
						((CreditCard) cards.get(0)).isPrimary = true;
						adapter.insertItems(1, cards);
					}

					if (cards.size() < 10) adapter.addItem(CreditCardAdapter.ADD_CARD);
				}
			});
		}

		// The cache-path inserts have already happened by this point, so they are not saved back
		// again. Every later insert, change or removal rewrites the cache.
		adapter.registerAdapterDataObserver(dataObserver);
	}

	@Override public void onResultReceived(int requestCode, int resultCode, Bundle result) {
		super.onResultReceived(requestCode, resultCode, result);

		if (requestCode == AddCreditCardPage.REQUEST_CODE_PAGE) {
			// Any result other than RESULT_OK, including a cancelled edit, closes the whole parent
			// layer.
			if (resultCode != Activity.RESULT_OK && getParentFragment() instanceof LayerFragment) {
				((LayerFragment) getParentFragment()).finish2();
				return;
			}

			CreditCard card = Parcels.unwrap(result.getParcelable("data"));
			// Action 0 means a new card was added. Action 1 means an edited card replaces
			// "source", whose old list position it takes over.
			int action = result.getInt("action");

			switch (action) {
			case 0:
				// The size is counted before the new card is added. With 9 existing cards this one
				// makes 10, so the add row goes. With 0 cards, the first card becomes default
				// without a prompt.
				int size = getRealCards().size();
				if (size == 9) adapter.removeItem(CreditCardAdapter.ADD_CARD);
				// The card is inserted from the callback, either after the server accepts it as
				// default or right away if the user declines.
				setDefaultCardWithPrompt(card, size > 0, () -> insertCardAfterPrimary(card));
				break;
			case 1:
				CreditCard source = Parcels.unwrap(result.getParcelable("source"));
				// The index is read before the delete, so once the old card is removed the new one
				// is inserted into the same slot.
				int index = adapter.indexOfItem(source);

				// If the replaced card was primary, the new one becomes default without a prompt. The
				// new card is saved already, so a failed delete still lists it, beside the old one.
				Action replace = () -> replaceCard(index, card, source);
				deleteCard(source, false, replace, replace);
				break;
			}
		}
	}

	/**
	 * Inserts the card directly below the current primary. For example, [hint, A*, B, add] puts
	 * the card at 2. If no listed card is primary, index stays 0 and the card lands at 1, just
	 * under the hint.
	 */
	private void insertCardAfterPrimary(CreditCard card) {
		int index = 0, size = adapter.getItemCount();

		for (int i = 0; i < size; ++i) {
			CreditCard item = (CreditCard) adapter.getItem(i);
			if (item.isPrimary) {
				index = i;
				break;
			}
		}

		Logger.debug(TAG, "insert card at " + (index + 1) + " with " + card);
		adapter.insertItem(index + 1, card);

		CampaignUtils.saveCreditCards(getRealCards());
	}

	private void replaceCard(int index, CreditCard card, CreditCard source) {
		adapter.insertItem(index, card);
		// finishDelete always re-adds the add row, so it is taken out again here when the
		// replacement brings the count back to 10.
		if (getRealCards().size() >= 10 && adapter.containsItem(CreditCardAdapter.ADD_CARD)) adapter.removeItem(CreditCardAdapter.ADD_CARD);

		setDefaultCardWithPrompt(card, !source.isPrimary, null);
	}

	@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.add(menuGroupId, 0, 0, R.string.edit);

		// Delete is offered only for non-primary cards, unless the god-mode preference is on. Edit
		// is always offered.
		if (!selectedCard.isPrimary || MiscPrefs.getInstance(getContext()).isGodMode())
			menu.add(menuGroupId, 1, 0, R.string.delete);
	}

	@Override public boolean onContextItemSelected(MenuItem item) {
		if (item.getGroupId() != menuGroupId) return super.onContextItemSelected(item);

		switch (item.getItemId()) {
		case 0:
			// Editing the primary card asks the edit page to keep it as default.
			editCard(selectedCard, selectedCard.isPrimary);
			break;
		case 1:
			deleteCard(selectedCard, true, () -> showDeletedMessage(), null);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	private void showDeletedMessage() {
		AppSnackbar.make(getActivity(), R.string.deleted).show();
	}

	/**
	 * Runs a payment call to test the card and stores the outcome in card.isValid. A success also
	 * records the payment state in settings. The callback, if any, receives the result on the UI
	 * thread, or false when the request fails.
	 */
	private void validateCard(CreditCard card, ValueConsumer<Boolean> callback) {
		LoadingDialog.show(getContext());
		PaymentApi.executePayment().then(new BooleanHandler() {
			@Override public void onResult(boolean is_valid) {
				LoadingDialog.dismiss();

				card.isValid = is_valid;
				if (is_valid) ServiceManager.getInstance(getContext()).settings.setPaymentState(true);

				runOnUiThread(() -> applyValidation(card, callback, is_valid));
			}

			private void applyValidation(CreditCard card, ValueConsumer f, boolean is_valid) {
				adapter.updateItem(card);
				if (f != null) f.accept(is_valid);
			}

			@Override public void failWith(ResponseException e) {
				super.failWith(e);
				LoadingDialog.dismiss();

				runOnUiThread(() -> notifyFalse(callback));
			}

			private void notifyFalse(ValueConsumer f) {
				if (f != null) f.accept(false);
			}
		});
	}

	/**
	 * payment_issues is captured before the default changes, from the settings flag or an invalid
	 * current primary. The unpaid-balance offer therefore reflects the state before the switch.
	 * Passing false skips the prompt and behaves as if the user confirmed.
	 */
	private void setDefaultCardWithPrompt(CreditCard card, boolean show_ask_primary, Action callback) {
		CreditCard primary = getPrimaryCard();

		boolean payment_issues = ServiceManager.getInstance(getContext()).settings.isPaymentFailed() || (primary != null && !primary.isValid);

		Logger.debug(TAG, "setDefaultCard { card: " + card.id + ", show_ask_primary: " + show_ask_primary + ", payment_issues: " + payment_issues + ", primary: " + primary);
		ValueConsumer<Boolean> confirmed = result -> onDefaultCardConfirmed(card, callback, payment_issues, result);
		
		if (show_ask_primary) showDialog(BizDialogs.showSetAsPrimary(getContext(), confirmed));
		else confirmed.accept(true);
	}
	
	/**
	 * If the user declines, the callback still runs but the server is not contacted.
	 */
	private void onDefaultCardConfirmed(CreditCard card, Action callback, boolean payment_issues, Boolean result) {
		if (result) setDefaultCardOnServer(card, () -> finishSetDefault(callback, payment_issues, card));
		else if (callback != null) callback.call();
	}
	
	/**
	 * The callback runs first. If there were payment issues, the user is then offered to settle
	 * the balance, which validates the new default card and reports paid or failed.
	 */
	private void finishSetDefault(Action callback, boolean payment_issues, CreditCard card) {
		if (callback != null) callback.call();
		
		if (payment_issues) { // 有付款問題
			showDialog(BizDialogs.showChargeUnpaidBalances(getContext(), () -> { // 付清欠款
				chooseDefaultCard(card);
			}));
		}
	}

	private void showDefaultResult(Boolean result){
		showDialog(result ? BizDialogs.showBalancePaid(getContext()) : BizDialogs.showPaymentIssue(getContext()));
	}
	
	private void chooseDefaultCard(CreditCard card) {
		validateCard(card, result -> showDefaultResult(result));
	}

	/**
	 * If the server answers false, the loading dialog is closed and nothing else happens, so the
	 * callback is not run. A request error shows the payment issue dialog instead, also without
	 * the callback.
	 */
	private void setDefaultCardOnServer(CreditCard card, Action callback) {
		Logger.debug(TAG, "setDefaultCard: " + card.id);
		LoadingDialog.show(getContext());
		PaymentApi.setDefaultCreditCard(card.id).then(new BooleanHandler() {
			@Override public void onResult(boolean success) {
				LoadingDialog.dismiss();
				if (!success) return;

				runOnUiThread(() -> applyDefaultCard(card, callback));
			}

			// Clears the first card found with the primary flag, then flags the new one. Both
			// adapter notifications reach the data observer, which saves the cache.
			private void applyDefaultCard(CreditCard card, Action callback) {
				int size = adapter.getItemCount();
				for (int i = 0; i < size; ++i) {
					CreditCard item = (CreditCard) adapter.getItem(i);
					if (item.isPrimary) {
						Logger.debug(TAG, "setDefaultCard: find last primary card " + item.id + " at position " + i);

						item.isPrimary = false;
						adapter.notifyItemChanged(i);
						break;
					}
				}

				card.isPrimary = true;
				adapter.updateItem(card);

				if (callback != null) callback.call();
			}

			@Override public void failWith(ResponseException e) {
				super.failWith(e);
				LoadingDialog.dismiss();

				showDialog(BizDialogs.showPaymentIssue(getContext()));
			}
		});
	}

	/**
	 * With show_prompt set, the delete waits for the confirmation dialog. callback runs after the
	 * row is removed, and failed runs on a request error.
	 */
	private void deleteCard(CreditCard card, boolean show_prompt, Action callback, Action failed) {
		Logger.debug(TAG, "deleteCard: " + card.id + ", need_confirm: " + show_prompt);

		Action doDelete = () -> deleteCardOnServer(card, callback, failed);

		if (show_prompt) showDialog(BizDialogs.showConfirmDeletePaymentMethod(getContext(), doDelete));
		else doDelete.call();
	}

	private void deleteCardOnServer(CreditCard card, Action callback, Action failed) {
		LoadingDialog.show(getContext());
		PaymentApi.deleteCreditCard(card.id).then(new ResponseHandler<String>() {
			@Override public void onResult(String primary_card) {
				LoadingDialog.dismiss();
				runOnUiThread(() -> finishDelete(card, primary_card, callback));
			}

			@Override public void failWith(ResponseException e) {
				super.failWith(e);
				LoadingDialog.dismiss();
				if (failed != null) runOnUiThread(() -> failed.call());
			}

			// The server replies with the id of the card that is now primary, and the matching row
			// is flagged. If no id matches, no row changes. The add row comes back because at
			// least one slot is now free.
			private void finishDelete(CreditCard card, String primary_card, Action callback) {
				adapter.removeItem(card);
				if (!adapter.containsItem(CreditCardAdapter.ADD_CARD)) adapter.addItem(CreditCardAdapter.ADD_CARD);

				List<CreditCard> items = adapter.getItems();
				for (CreditCard item : items) {
					if (item.id.equals(primary_card)) {
						item.isPrimary = true;
						adapter.updateItem(item);
						break;
					}
				}

				if (callback != null) callback.call();
			}
		});
	}

	private void editCard(CreditCard card, boolean set_default) {
		Logger.debug(TAG, "editCard: " + card.id + ", set_default: "  + set_default);
		AddCreditCardPage.startEditCard((LayerFragment) getParentFragment(), card, set_default);
	}

	private List<CreditCard> getRealCards() {
		// Marker rows are excluded, so counts and the saved cache cover only real cards.
		return Stream.fromList((List<CreditCard>) adapter.getItems()).filter(card -> isRealCard(card)).collect(Collectors.toList());
	}

	private static boolean isRealCard(CreditCard card) {
		// Marker rows are recognised by reference, not by id.
		return CreditCardAdapter.EMPTY_CARD != card && CreditCardAdapter.ADD_CARD != card;
	}

	/**
	 * Each event saves the whole real-card list, not just the affected range. notifyItemChanged
	 * reaches the payload variant of onItemRangeChanged, so single-row updates are saved too.
	 */
	private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
		@Override public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
			super.onItemRangeChanged(positionStart, itemCount, payload);
			Logger.debug(TAG, "onItemRangeChanged: " + positionStart + ", " + itemCount + ", " + payload);

			CampaignUtils.saveCreditCards(getRealCards());
		}

		@Override public void onItemRangeInserted(int positionStart, int itemCount) {
			super.onItemRangeInserted(positionStart, itemCount);
			Logger.debug(TAG, "onItemRangeInserted: " + positionStart + ", " + itemCount);
			CampaignUtils.saveCreditCards(getRealCards());
		}

		@Override public void onItemRangeRemoved(int positionStart, int itemCount) {
			super.onItemRangeRemoved(positionStart, itemCount);
			Logger.debug(TAG, "onItemRangeRemoved: " + positionStart + ", " + itemCount);

			CampaignUtils.saveCreditCards(getRealCards());
		}
	};

	/**
	 * Returns the first flagged card in list order, or null when none is flagged.
	 */
	public CreditCard getPrimaryCard() {
		for (CreditCard card : (List<CreditCard>) adapter.getItems()) {
			if (card.isPrimary) return card;
		}

		return null;
	}
	
	public static class CreditCardAdapter extends AppRecyclerView.BaseListAdapter {
		/**
		 * These two shared instances mark the hint row and the add row. Their ids are set in the
		 * static block below.
		 */
		public static final CreditCard EMPTY_CARD = new CreditCard();
		public static final CreditCard ADD_CARD = new CreditCard();
		
		static {
			EMPTY_CARD.id = "hint";
			ADD_CARD.id = "add";
		}

		public CreditCardAdapter(Fragment context, List<CreditCard> items) {
			super(context, items);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createViewHolderForType(parent, viewType);
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindCard((AppRecyclerView.BaseViewHolder) holder, position);
		}
		
		/**
		 * View type 1 is the hint row, 2 is the add row, and 0 is a regular card.
		 */
		@Override public int getItemViewType(int position) {
			CreditCard card = (CreditCard) getItem(position);
			if (EMPTY_CARD.equals(card)) return 1;
			else if (ADD_CARD.equals(card)) return 2;
			return 0;
		}
		
		/**
		 * The hint row is a centred TextView built in code with 16dp padding. The add row is
		 * inflated from a layout. Card rows use CreditCardPreview. Click handlers are attached
		 * here and forward to the listener.
		 */
		public AppRecyclerView.BaseViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
			switch (viewType) {
			case 1: // hint
				int padding = ViewUtils.dpToPixels(16);
				TextView view = new TextView(getContext());
				view.setText(R.string.select_payment_method_hint);
				view.setTextColor(ContextCompat.getColor(getContext(), R.color.text_primary));
				view.setTextSize(14);
				view.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
				view.setPaddingRelative(padding, padding, padding, padding);
				return new AppRecyclerView.BaseViewHolder(view);
			case 2: // Add card item
				AddCardViewHolder holder = new AddCardViewHolder(createItemView(parent, R.layout.add_payment_method_view));
				holder.setOnItemClickListener((v, index) -> {
					onAddClicked(v, index);
				});
				return holder;
			default: // regular card
				CreditCardPreview preview = new CreditCardPreview(getContext());
				CardViewHolder holder2 = new CardViewHolder(preview);
				holder2.setOnItemClickListener((v, index) -> {
					onCardClicked(v, index);
				});
				
				holder2.setOnItemLongClickListener((v, index) -> {
					return onCardLongClicked(v, index);
				});
				return holder2;
			}
		}
		
		/**
		 * Set through setCardActionListener; it must be in place before any row is clicked.
		 */
		private CardActionListener listener;

		private void onAddClicked(View v, int index) {
			listener.onAddCard();
		}

		private void onCardClicked(View v, int index) {
			listener.onCardSelected((CreditCard) getItem(index));
		}

		private boolean onCardLongClicked(View v, int index) {
			listener.onCardEdit((CreditCard) getItem(index));
			return true;
		}

		/**
		 * Only card rows have data to bind; the hint and add rows are fixed. The primary card is
		 * drawn as selected.
		 */
		public void bindCard(AppRecyclerView.BaseViewHolder holder, int position) {
			if (holder instanceof CardViewHolder) {
				CreditCard card = (CreditCard) getItem(position);
				
				CreditCardPreview preview = (CreditCardPreview) ((CardViewHolder) holder).itemView;
				preview.setCreditCard(card);
				preview.setSelected(card.isPrimary);
			}
		}
		
		public static interface CardActionListener {
			void onAddCard();
			void onCardSelected(CreditCard card);
			void onCardEdit(CreditCard card);
		}
		
		public void setCardActionListener(CardActionListener listener) {
			this.listener = listener;
		}
		
		static class CardViewHolder extends AppRecyclerView.BaseViewHolder {
			public CardViewHolder(CreditCardPreview itemView) {
				super(itemView);
				// Each card row is 64dp tall.
				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(64)));
			}
		}
		
		static class AddCardViewHolder extends AppRecyclerView.BaseViewHolder {
			public AddCardViewHolder(View view) {
				super(view);
				
				// The inflated view must be a TextView with layout params already set.
				view.setBackgroundColor(Color.WHITE);
				TextView textView = (TextView) view;
				textView.setTextColor(ContextCompat.getColor(view.getContext(), R.color.blue));
		        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(view.getResources().getDrawable(R.drawable.add_icon_blue), null, null, null);
		        
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// The add row is fixed at 60dp tall.
				params.height = ViewUtils.dpToPixels(60);
				view.setLayoutParams(params);
			}
		}
	}
}
