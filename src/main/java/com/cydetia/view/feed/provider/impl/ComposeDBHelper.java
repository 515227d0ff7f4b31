package com.cydetia.view.feed.provider.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local tables of the composer: the instruction search history and the recent receiver sets.
 */
public class ComposeDBHelper extends SQLiteOpenHelper {

	public ComposeDBHelper(Context context) {
		super(context, "compose.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Rows are per user (uid) and community (cID). Neither table has a key, so repeated
		// inserts add duplicate rows.
		db.execSQL("CREATE TABLE instruction_search (uid TEXT, cID TEXT, sName TEXT)");
		db.execSQL("CREATE TABLE recent_contact (uid TEXT, cID TEXT, ids TEXT, persons TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
