/*
 * Opens a fresh BankFragment in the R.id.page_anchor_shop container of the page's activity on each
 * click, through FragmentHelper with a null last argument.
 */
package com.talrato.moment.ui.main.shop;

import android.view.View;

import com.talrato.moment.R;
import com.talrato.moment.TalratoActivity;
import com.talrato.moment.ui.bank.BankFragment;
import com.talrato.moment.util.FragmentHelper;

/**
 * The balance in the shop opens the points bank over it.
 */
final class ShopCreditsClickListener implements View.OnClickListener {
	private final ShopPage page;

	ShopCreditsClickListener(ShopPage page) {
		this.page = page;
	}

	@Override
	public void onClick(View v) {
		// The cast requires the page to be attached to a TalratoActivity.
		FragmentHelper.addFragment((TalratoActivity) page.getActivity(), R.id.page_anchor_shop, new BankFragment(), null);
	}
}
