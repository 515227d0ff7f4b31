package com.cydetia.view.main.provider.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cydetia.mobile.esn.model.personInfo.MMemberIntegral;
import com.cydetia.view.contact.util.ContactDBHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The local member_integral table: the level and scores of members, as seen by a user.
 */
public class MemberIntegralDao {

	private final Context mContext;

	public MemberIntegralDao(Context context) {
		this.mContext = context;
	}

	/** The level and scores of the person kept for the user, or null. */
	public MMemberIntegral findMemberByPid(String userID, String personID) {
		// A new helper and database on each call; the finally block closes the database even when
		// the query throws.
		SQLiteDatabase db = new ContactDBHelper(mContext).getReadableDatabase();
		try {
			// Both values are bound as parameters, and Android's SQLite binding throws on a null
			// argument, so neither ID may be null.
			Cursor c = db.rawQuery("SELECT level, fundsScore, joinActivityScore, growScore FROM member_integral"
					+ " WHERE userID = ? AND personID = ?", new String[] { userID, personID });
			MMemberIntegral integral = null;
			// Only the first matching row is read; any more are ignored.
			if (c.moveToFirst()) {
				JsonObject row = new JsonObject();
				// level is read as an int. The other columns are read as doubles under their
				// column names, which must match the MMemberIntegral field names; SQL NULL stays
				// null.
				row.addProperty("level", c.getInt(0));
				for (int i = 1; i < c.getColumnCount(); i++) {
					row.addProperty(c.getColumnName(i), c.isNull(i) ? null : c.getDouble(i));
				}
				integral = new Gson().fromJson(row, MMemberIntegral.class);
			}
			c.close();
			return integral;
		} finally {
			db.close();
		}
	}
}
