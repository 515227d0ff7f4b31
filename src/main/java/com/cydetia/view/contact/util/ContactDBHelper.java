package com.cydetia.view.contact.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local tables of the contacts area: the members of each community, the badges of persons and
 * the members' levels and scores.
 */
public class ContactDBHelper extends SQLiteOpenHelper {

	public ContactDBHelper(Context context) {
		// Version 1.
		super(context, "contacts.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// None of these tables has a key or unique constraint, so the same person is stored twice
		// unless writers remove old rows first.
		db.execSQL("CREATE TABLE contact_person (communityID TEXT, pID TEXT, pName TEXT, py TEXT, pos TEXT, com TEXT)");
		db.execSQL("CREATE TABLE badge_person (communityID TEXT, userID TEXT, personID TEXT, ico TEXT)");
		db.execSQL("CREATE TABLE member_integral (userID TEXT, personID TEXT, level INTEGER, fundsScore REAL,"
				+ " joinActivityScore REAL, growScore REAL)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
