/*
 * Wraps an Android Cursor so that reads by column name return a default instead of failing when
 * the column is missing: 0 for int and long, an empty string for String. getInt uses 0 as its
 * default, and getIntOrDefault lets the caller choose it.
 */
package com.taltetro.cloud.pos.model;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 *	SafeCursor
 *	安全的Cursor，如果列不存在任然返回需要类型的值 
 */
public final class SafeCursor extends CursorWrapper {

	private final Cursor cursor;

	public SafeCursor(Cursor cursor) {
		super(cursor);	
		this.cursor = cursor;
	}

	public final int getInt(String columnName) {
		return getIntOrDefault(columnName, 0);
	}

	public final  int getIntOrDefault(String columnName, int defaultValue) {
		// getColumnIndex returns -1 for an unknown column, and that case selects the default.
		int idx = cursor.getColumnIndex(columnName);
		return idx == -1 ? defaultValue : cursor.getInt(idx);
	}
	
	public final long getLong(String columnName) {
		int idx = cursor.getColumnIndex(columnName);
		return idx == -1 ? 0 : cursor.getLong(idx);
	}

	public final String getString(String columnName) {
		int idx = cursor.getColumnIndex(columnName);
		return idx == -1 ? "" : cursor.getString(idx);
	}
}
