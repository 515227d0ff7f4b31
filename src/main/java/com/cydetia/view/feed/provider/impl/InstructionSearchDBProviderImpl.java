package com.cydetia.view.feed.provider.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydetia.view.feed.model.InstructionSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * The keywords searched for instruction receivers, kept per user and community. Queries take an
 * example: its set fields must match, unset (null) fields match anything.
 */
public class InstructionSearchDBProviderImpl {

	private static final String TABLE = "instruction_search";

	private ComposeDBHelper dbHelper;

	public InstructionSearchDBProviderImpl(Context context) {
		dbHelper = new ComposeDBHelper(context);
	}

	/** The matching records, oldest first. */
	public List<InstructionSearch> find(InstructionSearch example) {
		List<String> args = new ArrayList<String>();
		// With every field of the example null, where is null and no args are bound, so every row
		// in the table matches.
		String where = where(example, args);
		List<InstructionSearch> result = new ArrayList<InstructionSearch>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Rowid order stands for insertion order, since rows here only ever come from save and are
		// never updated.
		Cursor cursor = db.query(TABLE, new String[] { "uid", "cID", "sName" }, where,
				args.toArray(new String[args.size()]), null, null, "rowid ASC");
		try {
			while (cursor.moveToNext()) {
				InstructionSearch search = new InstructionSearch();
				search.setUid(cursor.getString(0));
				search.setcID(cursor.getString(1));
				search.setsName(cursor.getString(2));
				result.add(search);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	public void save(InstructionSearch search) {
		ContentValues values = new ContentValues();
		values.put("uid", search.getUid());
		values.put("cID", search.getcID());
		values.put("sName", search.getsName());
		// Nothing checks for an existing equal record, so saving the same keyword twice keeps two
		// rows and find returns both.
		dbHelper.getWritableDatabase().insert(TABLE, null, values);
	}

	/** Deletes the records that match the example. */
	public void delete(InstructionSearch example) {
		List<String> args = new ArrayList<String>();
		String where = where(example, args);
		// A null where deletes every row in the table, so an example with no field set clears all
		// users and communities.
		dbHelper.getWritableDatabase().delete(TABLE, where, args.toArray(new String[args.size()]));
	}

	/** The WHERE clause of the set fields, with their values added to args; null when none is set. */
	private static String where(InstructionSearch example, List<String> args) {
		StringBuilder where = new StringBuilder();
		add(where, args, "uid", example.getUid());
		add(where, args, "cID", example.getcID());
		add(where, args, "sName", example.getsName());
		return where.length() == 0 ? null : where.toString();
	}

	/**
	 * Adds "column = ?" for a set value, joined by AND. For example, uid "u1" and sName "x" give
	 * "uid = ? AND sName = ?" with args [u1, x].
	 */
	private static void add(StringBuilder where, List<String> args, String column, String value) {
		// A null field matches anything, but an empty string is still a condition.
		if (value == null) {
			return;
		}
		if (where.length() > 0) {
			where.append(" AND ");
		}
		where.append(column).append(" = ?");
		// The value is bound to the ? placeholder and never written into the SQL text, so args
		// must stay in clause order.
		args.add(value);
	}
}
