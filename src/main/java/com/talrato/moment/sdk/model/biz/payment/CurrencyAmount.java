/*
 * Holds a currency code and an amount, and renders them as text with two decimals and thousands
 * grouping.
 */
package com.talrato.moment.sdk.model.biz.payment;

import android.text.TextUtils;

import java.text.DecimalFormat;

import org.parceler.Parcel;

@Parcel
public class CurrencyAmount {
	
	/**
	 * Always shows two decimals with grouping: 1234.5 formats as 1,234.50 and 0 as 0.00. The
	 * separator symbols follow the default locale.
	 */
	private static final DecimalFormat CURRENCY_FORMAT = new DecimalFormat("#,##0.00");

	public String currency;
	
	public double number;

	public CurrencyAmount(String currency, double number) {
		this.currency = currency;
		this.number = number;
	}
	
	@Override
	public String toString() {
		return format(currency, number);
	}
	
	public static String format(CurrencyAmount ca) {
		return format(ca.currency, ca.number);
	}
	
	public static String format(double number) {
		return format(null, number);
	}
	
	public static String format(String currency, double number) {
		// An empty or null currency drops the prefix. A currency of "USD" with 1234.5 gives "USD
		// 1,234.50".
		return TextUtils.isEmpty(currency) ? String.format("%s", CURRENCY_FORMAT.format(number)) : String.format("%s %s", currency, CURRENCY_FORMAT.format(number));
	}
}
