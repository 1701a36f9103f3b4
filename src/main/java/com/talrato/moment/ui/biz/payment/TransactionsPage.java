/*
 * Shows a business account's payment transactions as a paged list, with a billing summary header
 * row, search, reload on payment status broadcasts and invoice PDF download. Each load goes
 * through loadTransactions, which asks PaymentApi for the page after pagingOffset, filtered by
 * searchQuery, and appends the rows through the adapter on the UI thread. Only unfiltered loads
 * refill the items cache. The searching flag decides whether the action bar shows a SearchView or
 * a search button, and leaving search replays the cache. Each transaction row nests one payment or
 * refund sub-view per settlement, and clicks come back through ItemClickListener.
 */
package com.talrato.moment.ui.biz.payment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talrato.moment.R;
import com.talrato.moment.base.FileUtils;
import com.talrato.moment.base.Logger;
import com.talrato.moment.base.PermissionRequest;
import com.talrato.moment.sdk.AccountStore;
import com.talrato.moment.sdk.Page;
import com.talrato.moment.sdk.ResponseHandler;
import com.talrato.moment.sdk.api.PaymentApi;
import com.talrato.moment.sdk.model.biz.payment.CurrencyAmount;
import com.talrato.moment.sdk.model.biz.payment.Payment;
import com.talrato.moment.sdk.model.biz.payment.PaymentSummary;
import com.talrato.moment.service.download.DownloadManager;
import com.talrato.moment.service.download.DownloadRequest;
import com.talrato.moment.service.download.TransferListener;
import com.talrato.moment.service.download.TransferTask;
import com.talrato.moment.ui.biz.campaign.dashboard.CampaignDashboardPage;
import com.talrato.moment.util.TextDecorator;
import com.talrato.moment.util.ToastUtils;
import com.talrato.moment.util.ViewUtils;
import com.talrato.moment.json.JsonHelper;
import com.talrato.moment.widget.AppRecyclerView;
import com.talrato.moment.widget.AppSwipeRefreshLayout;
import com.talrato.moment.widget.haptic.HapticActionBar;
import com.talrato.moment.widget.haptic.HapticTabChildFragment;
import com.talrato.moment.widget.haptic.HapticTabFragment;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This page shows transaction list
 */
public class TransactionsPage extends HapticTabChildFragment {
	private static final String TAG = TransactionsPage.class.getSimpleName();

	@BindView(R.id.swipe_container) AppSwipeRefreshLayout swipeRefreshLayout;
	@BindView(R.id.listview) RecyclerView listView;
	/**
	 * Built on the first entry into search mode and reused on later entries, together with its
	 * listener.
	 */
	SearchView searchView;

	/**
	 * Paging cursor shared by every load. It is cleared before each fresh load and advanced by the
	 * number of results each response returns.
	 */
	private final Page<Integer> pagingOffset = Page.ofKey(30, "offset");
	/**
	 * Cache of the unfiltered list, header row included. Only results of requests made with an
	 * empty query refill it, and onActionBarReady replays it when search mode is left.
	 */
	private final List<Object> items = Lists.newArrayList();
	private TransactionsAdapter adapter;
	/**
	 * True while the action bar shows the search field. The search button sets it and a back press
	 * clears it.
	 */
	private boolean searching;
	/**
	 * Null or empty means an unfiltered load, whose results also refill the items cache.
	 */
	private String searchQuery;

	private SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
            // Only a submitted query sends a request. The cursor and the shown rows are reset so
            // the filtered results start from the first page. Text changes return false and are
            // left to the SearchView.
            searchQuery = newText;
			pagingOffset.clear(); adapter.clearItems();
			loadTransactions();
            return true;
        }
        @Override
        public boolean onQueryTextChange(String s) { return false; }
	};

	@Override public int getLayoutResId() {
		return R.layout.transactions_page;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new TransactionsAdapter(this, Lists.newArrayList());
		// An export tap downloads that transaction's invoice. A payment tap either switches the
		// parent tabs to the first tab, when status is 2 (the status PaymentViewHolder shows as
		// failed), or opens the campaign dashboard for that payment.
		adapter.setListener(new TransactionsAdapter.ItemClickListener() {
			@Override public void onTransactionClicked(PaymentSummary transaction) {
				downloadInvoice(transaction.transactionId);
			}
			@Override public void onPaymentClicked(Payment payment) {
				if (payment.status == 2) {
					// The page must sit inside a HapticTabFragment, otherwise this cast throws.
					HapticTabFragment parent = (HapticTabFragment) getParentFragment();
					parent.selectTab(0);
				} else {
					CampaignDashboardPage.show(getNavigationParent(), payment.campaign, 0);
				}
			}
		});
	}

	/**
	 * Reloads from the first page only when the broadcast carries a true boolean "data" extra. A
	 * missing extra reads as false and is ignored. The receiver is registered in onAttach and
	 * removed in onDetach.
	 */
	private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getBooleanExtra("data", false)) {
				pagingOffset.clear(); adapter.clearItems();
				loadTransactions();
			}
		}
	};
	@Override public void onFragmentCreated(View view, Bundle savedInstanceState) {
		super.onFragmentCreated(view, savedInstanceState);
		listView.setLayoutManager(new LinearLayoutManager(getContext()));
		listView.setItemAnimator(new DefaultItemAnimator());
		listView.setAdapter(adapter);

		// Pull-to-refresh is turned off, but the layout still gets a load listener. In this class,
		// the only other callers of loadTransactions are search submit and the status broadcast.
		swipeRefreshLayout.setEnabled(false);

		final TransactionsPage that = this;
		swipeRefreshLayout.setOnLoadListener(() -> that.loadTransactions());
	}

	@Override public void onAttach(Context context) {
		super.onAttach(context);
		registerReceiver(statusReceiver, "com.talrato.moment.PaymentStatusChanged");
	}

	@Override public void onDetach() {
		super.onDetach();
		unregisterReceiver(statusReceiver);
		swipeRefreshLayout.setOnLoadListener(null);
	}

	@Override public boolean handleBackPress() {
		// While searching, back leaves search mode instead of leaving the page. It drops the query
		// and rebuilds the toolbar in its non-search form.
		if (searching) {
			searching = false;
			searchQuery = null;
			refreshToolbar();
			return true;
		} else {
			return super.handleBackPress();
		}
	}

	@Override public void onActionBarReady(HapticActionBar bar) {
		super.onActionBarReady(bar);
		// The cursor is reset on every call, and the searching flag picks which toolbar to build.
		pagingOffset.clear();
		if (searching) {
			if (searchView == null) {
				// Built once: expanded and not iconified so the text field shows at once,
				// stretched to fill the bar, with a white plate and a custom close icon. The
				// magnifier icon is removed from its parent.
				searchView = new SearchView(getContext());
				searchView.setIconified(false);
				searchView.setIconifiedByDefault(false);
	            searchView.setMaxWidth(Integer.MAX_VALUE);
				searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	            searchView.setQueryHint(getString(R.string.search));
	            searchView.onActionViewExpanded();

	            searchView.setOnQueryTextListener(queryListener);
	            searchView.findViewById(R.id.search_plate).setBackgroundColor(Color.WHITE);
				((ImageView)searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.cancel_button);
				final View mag = searchView.findViewById(R.id.search_mag_icon);
				ViewGroup magParent = (ViewGroup)mag.getParent();
				// Guarded in case the magnifier view has no parent to remove it from.
				if (magParent != null) {
					magParent.removeView(mag);
				}
			}
			bar.setCustomView(searchView);
	        // Focus and the soft keyboard are requested on every entry into search, not only when
	        // the view is first created.
	        EditText searchText = (EditText) searchView.findViewById(R.id.search_src_text);
	        searchText.requestFocus();
	        ViewUtils.showKeyboard(searchText);
		} else {
			// Outside search, the next button becomes the trigger that enters search mode.
			bar.setNextButtonBackground(R.drawable.search_icon_navi);

			final TransactionsPage that = this;
			bar.setOnNextButtonClickListener(v -> that.onSearchButtonClick(v));

			// Replaying the cache restores the unfiltered list, summary header included, without a
			// network request. It is skipped while the cache is still empty.
			if (adapter != null && !items.isEmpty()) {
				adapter.clearItems();
				adapter.addItems(items);
				pagingOffset.setValue(items.size()).updateHasMore(items.size());
			}
		}
	}

	private void onSearchButtonClick(View v) {
		searching = true;
		refreshToolbar();
	}

	@Override protected void loadContent() {
		super.loadContent();
		// The spinner shows only until the first response arrives, because onResult marks the load
		// completed.
		if (!isLoadCompleted()) {
			swipeRefreshLayout.setLoading(true);
		}
	}

	private void loadTransactions() {
		// Requests the page after pagingOffset, filtered by searchQuery when one is set, and
		// appends the response to the adapter. Callers that want a fresh list clear the cursor and
		// the adapter first.
		PaymentApi.getPaymentList(pagingOffset, searchQuery).then(new ResponseHandler<JSONObject>() {
			private void applyResults(final List<Object> list) {
				swipeRefreshLayout.setLoading(false);
				adapter.addItems(list);
			}

			@Override public void onResult(JSONObject result) {
				// Each entry of the "p" array becomes a PaymentSummary. The list is typed
				// List<Object> so the BillingSummary header can share it.
				final List<Object> list = Lists.newArrayList(JsonHelper.mapJsonArray(result.optJSONArray("p"), PaymentSummary::deflate));
				final int offset = pagingOffset.valueOr(0);
				// The cursor advances by the result count before the header is added, so the
				// header never counts. For example, 30 results at offset 30 move the cursor to 60.
				pagingOffset.setValue(offset + list.size()).updateHasMore(list.size());

				// The header is built only when the adapter is empty, which is the first page. It
				// is put at index 0 so it renders above the transactions.
				if (adapter.getItemCount() == 0) {
					final BillingSummary summary = new BillingSummary();
					final JSONObject threshold = result.optJSONObject("t");
					if (threshold != null) {
						// Amounts arrive as integer hundredths and become decimals, so a threshold
						// of 12345 turns into 123.45. If "t" or "c" is absent, the matching field
						// stays null.
						summary.thresholdAmount = new CurrencyAmount(threshold.optString("currency"), threshold.optInt("threshold") / 100.0);
					}
					final JSONObject credit = result.optJSONObject("c");
					if (credit != null) {
						summary.creditAmount = new CurrencyAmount(credit.optString("currency"), credit.optInt("credit") / 100.0);
					}
					list.add(0, summary);
				}

				// push items to cache
				if (TextUtils.isEmpty(searchQuery)) {
					// This runs before applyResults adds list to the adapter, so getItems() still
					// holds only the earlier pages. The cache ends up as the earlier pages
					// followed by this one.
					items.clear();
					items.addAll(adapter.getItems());
					items.addAll(list);
				}

				// Adapter and spinner changes are posted to the UI thread because the response
				// handler may run on another thread.
				runOnUiThread(() -> applyResults(list));
				setLoadCompleted(true);
			}
		});
	}

	private void downloadInvoice(final String transactionId) {
		// A non-cancelable horizontal progress dialog is shown first. The download starts only in
		// the callback passed to the storage permission request.
		final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.Widget_Dialog);
		dialog.setCancelable(false);
		dialog.setIndeterminate(false);
        dialog.setMessage(getString(R.string.downloading));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        showDialog(dialog);

        final TransactionsPage that = this;
        new PermissionRequest.Builder(getActivity()).addPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_storage_rationale).execute(() -> {
			that.downloadPdf(transactionId, dialog);
        });
	}

	private void downloadPdf(String transactionId, final ProgressDialog dialog) {
		// Saves into the public Downloads folder as the transaction id plus ".pdf". The URL is
		// formatted from the current user's business id and the transaction id.
		final File destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), transactionId + ".pdf");
		final String url = getString(R.string.url_invoice, AccountStore.getCurrentUser().profile.biz.id, transactionId);

		// Each listener callback casts the task to DownloadRequest and passes it to one of the
		// three helpers below. All of them act on the shared dialog.
		DownloadManager.getInstance(getContext()).download("binary", url, destination, new TransferListener() {
			@Override
			public void onSuccess(TransferTask task) {
				openDownloadedFile((DownloadRequest) task);
			}
			@Override
			public void onProgress(TransferTask task, int progress) {
				handleFailure((DownloadRequest) task, progress);
			}
			@Override
			public void onFailure(TransferTask task, int errorCode) {
				updateProgress((DownloadRequest) task, errorCode);
			}

			public void openDownloadedFile(DownloadRequest request) {
				// Opens the saved file through a content URI and grants read permission to the
				// chosen viewer. NO_HISTORY keeps the viewer out of the back stack. If no app can
				// handle the PDF, the error is only printed, and the dialog is already dismissed.
				dialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW)
					  .setDataAndType(FileUtils.getUriForFile(getContext(), destination),"application/pdf")
					  .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					  .addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					startActivity(Intent.createChooser(intent, getString(R.string.open_file)));
				} catch (ActivityNotFoundException e) {
				    e.printStackTrace();
				}
			}

			public void updateProgress(DownloadRequest task, int progress) {
				super.onFailure(task, progress);
				dialog.setProgress(progress);
			}

			public void handleFailure(DownloadRequest task, int errorCode) {
				dialog.dismiss();
				// Maps the code to a toast: -100 gives the no-network message, 404 the
				// file-not-found message, and any other code the generic error.
				switch (errorCode) {
				case -100:
					ToastUtils.showNoNetworkError(getContext());
					break;
				case 404:
					ToastUtils.showToast(getContext(), R.string.file_not_found);
					break;
				default:
					ToastUtils.showUnknownError(getContext());
				}
			}
		});
	}

	/**
	 * Data for the header row. Either amount stays null when the response lacked its object.
	 */
	static class BillingSummary {
		public CurrencyAmount thresholdAmount;
		public CurrencyAmount creditAmount;
	}

	/**
	 * Holds transaction rows and the BillingSummary header in one Object list. View type 0 is any
	 * PaymentSummary and type 1 is everything else.
	 */
	static class TransactionsAdapter extends AppRecyclerView.BaseListAdapter {
		interface ItemClickListener {
			void onTransactionClicked(PaymentSummary summary);
			void onPaymentClicked(Payment payment);
		}

		private ItemClickListener listener;
		public TransactionsAdapter(Fragment fragment, List<Object> items) {
			super(fragment, items);
		}

		@Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createHolder(parent, viewType);
		}

		@Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindHolder((BaseViewHolder) holder, position);
		}

		@Override public int getItemViewType(int position) {
			return (getItem(position) instanceof PaymentSummary) ? 0 : 1;
		}

		public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
			// Type 1 gets the threshold layout. The default, type 0, gets a transaction row whose
			// export click listener is set once here and finds its row through the button's tag.
			switch(viewType) {
			case 1:
				return new ThresholdViewHolder(createItemView(parent, R.layout.transaction_threshold_view));
			default:
				final TransactionViewHolder holder = new TransactionViewHolder(createItemView(parent, R.layout.transaction_view));
				holder.export.setOnClickListener((v) -> onExportClicked(v));
				return holder;
			}
		}

		private void onExportClicked(View v) {
			listener.onTransactionClicked((PaymentSummary)v.getTag());
		}

		public void bindHolder(BaseViewHolder holder, int position) {
			// Transaction rows are styled first: paid rows get the first background with black
			// text and dark icons, unpaid rows the second background with white text and white
			// icons. Every holder then binds its own item, and for transactions that adds the
			// nested payment views.
			if (holder instanceof TransactionViewHolder) {
				final PaymentSummary summary = (PaymentSummary)getItem(position);
				final TransactionViewHolder th = (TransactionViewHolder)holder;
				int backgroundColor = Color.parseColor(summary.paid ? "#edeeee" : "#f73959");
				int textColor = summary.paid ? Color.BLACK : Color.WHITE;
				// Builds the transaction label followed by the id and bolds the id. The supplier
				// creates a new span each time it is called.
				CharSequence text = TextDecorator.applyStyleSupplier(String.format("%s %s", getString(R.string.transaction), summary.transactionId),
					() -> boldStyle(), Collections.singletonList(summary.transactionId));
				th.container.setBackgroundColor(backgroundColor);
				th.id.setText(text);
				th.id.setTextColor(textColor);

				th.timestamp.setText(dateFormat.format(summary.createdAt));
				th.timestamp.setTextColor(textColor);
				th.timestamp.setCompoundDrawablesRelativeWithIntrinsicBounds(summary.paid ? R.drawable.schedule_icon_camp_black : R.drawable.schedule_icon_camp_white, 0, 0, 0);
				th.amount.setText(summary.amount.toString());
				th.amount.setTextColor(textColor);

				// The tag is refreshed on every bind so a recycled holder's export button reports
				// its current row.
				th.export.setTag(summary);
				th.export.setImageResource(summary.paid ? R.drawable.export_transaction_detail_icon : R.drawable.export_transaction_detail_icon_white);
			}
			holder.bind(this, getItem(position));
		}
		private static CharacterStyle boldStyle() { return new StyleSpan(Typeface.BOLD); }

		/**
		 * A single formatter in the default date-time style, shared by all rows.
		 */
		private static final DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance();

		public void setListener(ItemClickListener itemClickListener) { listener = itemClickListener; }
	}

	/**
	 * Lets bindHolder hand each row type its own item type through one common call.
	 */
	static abstract class BaseViewHolder<T> extends AppRecyclerView.BaseViewHolder {
		public BaseViewHolder(View view) { super(view); }
		public abstract void bind(TransactionsAdapter adapter, T item);
	}

	static class TransactionViewHolder extends BaseViewHolder<PaymentSummary> {
		@BindView(R.id.container) ViewGroup container;
		@BindView(R.id.textview_id) TextView id;
		@BindView(R.id.textview_timestamp) TextView timestamp;
		@BindView(R.id.textview_amount) TextView amount;
		@BindView(R.id.button_export) ImageButton export;

		/**
		 * Nested payment holders keyed by settlement id. The map lives as long as this view
		 * holder, so each id's sub-view is inflated once and then rebound on later binds.
		 */
		Map<String,  BaseViewHolder<Payment>> paymentHolders = Maps.newLinkedHashMap();

		public TransactionViewHolder(View view) { super(view); }

		@Override
		public void bind(TransactionsAdapter adapter, PaymentSummary item) {
			for (final Payment payment : item.payments) {
				BaseViewHolder<Payment> ph = paymentHolders.get(payment.settlementId);
				if (ph == null) {
					// A positive amount gets the 112dp payment layout, and zero or a negative
					// amount gets the 48dp refund layout. Either one is appended after the row's
					// existing children.
					if (payment.amount.number > 0.0) {
						View v = View.inflate(adapter.getContext(), R.layout.transaction_payment_view, null);
						((ViewGroup) itemView).addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(112.0F)));
						ph = new PaymentViewHolder(v);
					} else {
						View v = View.inflate(adapter.getContext(), R.layout.transaction_refund_view, null);
						((ViewGroup) itemView).addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPixels(48.0F)));
						ph = new RefundViewHolder(v);
					}
					// A click on a nested view goes to the adapter's listener with the payment
					// captured when that view was created.
					ph.setOnItemClickListener((View view, int position) -> {
						clickPayment(adapter, payment, view, position);
					});
					paymentHolders.put(payment.settlementId, ph);
				}
				ph.bind(adapter, payment);
			}
		}

		/**
		 * The view and position arguments are not used; only the payment reaches the listener.
		 */
		private static void clickPayment(final TransactionsAdapter adapter, Payment payment, View view, int position) {
			adapter.listener.onPaymentClicked(payment);
		}
	}

	static class PaymentViewHolder extends BaseViewHolder<Payment> {
		@BindView(R.id.textview_id) TextView id;
		@BindView(R.id.textview_amount) TextView amount;
		@BindView(R.id.textview_error) TextView error;
		@BindView(R.id.textview_name) TextView name;
		@BindView(R.id.textview_type) TextView type;
		@BindView(R.id.textview_4digits) TextView fourDigits;
		@BindView(R.id.imageview_brand) ImageView brand;

		public PaymentViewHolder(View view) { super(view); }

		@Override
		public void bind(TransactionsAdapter adapter, Payment item) {
			id.setText(String.format("%s %s", adapter.getString(R.string.campaign_id), item.campaign.id));
			name.setText(item.campaign.name);
			amount.setText(item.amount.toString());
			type.setText(R.string.visit_campaign);
			fourDigits.setText(item.card.last4Digits);
			brand.setImageResource(item.card.getBrandIcon());
			// Status 2 marks the payment as failed: the amount is hidden and the error text is
			// shown in its place. Any other status shows the amount.
			final boolean failed = 2 == item.status;
			amount.setVisibility(failed ? View.GONE : View.VISIBLE);
			error.setVisibility(failed ? View.VISIBLE : View.GONE);
		}
	}

	static class RefundViewHolder extends BaseViewHolder<Payment> {
		@BindView(R.id.textview_amount) TextView amount;

		public RefundViewHolder(View view) { super(view); }

		@Override
		public void bind(TransactionsAdapter adapter, Payment item) {
			amount.setText(item.amount.toString());
		}
	}

	static class ThresholdViewHolder extends BaseViewHolder<BillingSummary> {
		@BindView(R.id.textview_threshold) TextView threshold;
		@BindView(R.id.textview_refund) TextView refund;

		public ThresholdViewHolder(View view) { super(view); }

		@Override
		public void bind(TransactionsAdapter adapter, BillingSummary item) {
			Logger.debug(TAG, "ThresholdViewHolder: " + item);
			threshold.setText(adapter.getFormattedString(R.string.billing_threshold, item.thresholdAmount.toString()));
			refund.setText(adapter.getFormattedString(R.string.refund_credits, item.creditAmount.toString()));
			// The refund credit line shows only when the credit is above zero.
			refund.setVisibility(item.creditAmount.number > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
