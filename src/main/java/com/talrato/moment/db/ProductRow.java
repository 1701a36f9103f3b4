package com.talrato.moment.db;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a product table query (the older studio's animations, backgrounds, accessories and
 * music), read by column name.
 */
public class ProductRow {
	private final Map<String, String> values = new HashMap<String, String>();

	/**
	 * Reads the cursor's current row.
	 */
	public ProductRow(Cursor cursor) {
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			values.put(cursor.getColumnName(i), cursor.isNull(i) ? null : cursor.getString(i));
		}
	}

	public final String getString(String column) {
		if (!values.containsKey(column)) throw new IllegalArgumentException("No column " + column);
		return values.get(column);
	}

	public final int getInt(String column) {
		return Integer.parseInt(getString(column));
	}

	public final boolean getBoolean(String column) {
		String value = getString(column);
		return "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	/**
	 * 0 when the row has no such column or no value in it.
	 */
	public final int optInt(String column) {
		String value = values.get(column);
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
	}
}
