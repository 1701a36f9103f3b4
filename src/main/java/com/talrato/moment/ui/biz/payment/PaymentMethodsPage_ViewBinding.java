/*
 * Binds the page's listView field to the required R.id.listview view inside the source view.
 * unbind clears that field and throws if called a second time.
 */
package com.talrato.moment.ui.biz.payment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talrato.moment.R;

public class PaymentMethodsPage_ViewBinding implements Unbinder {
	private PaymentMethodsPage target;

	public PaymentMethodsPage_ViewBinding(PaymentMethodsPage target, View source) {
		this.target = target;

		target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", RecyclerView.class);
	}

	@Override
	public void unbind() {
		PaymentMethodsPage target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.listView = null;
	}
}
