package com.cydetia.view.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetia.mobile.esn.model.groupInfo.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of "all groups" of each community that the portal shows: the last list the
 * server gave, with the person's join state kept up to date after a join.
 */
public class PortalAllGroupProvider {

	private static final String TABLE = "portal_all_group";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Version 1 with an empty onUpgrade, so raising the version alone leaves the old table
			// as it is.
			super(context, "portal_all_group.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (cID TEXT, gID TEXT, gName TEXT, logo TEXT, gDesc TEXT, joinType INTEGER,"
					+ " userStatus INTEGER, sort INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Helper helper;

	public PortalAllGroupProvider(Context context) {
		// The application context, so a long-lived provider does not hold an Activity.
		helper = new Helper(context.getApplicationContext());
	}

	/** The kept groups of the community that query.getcID() names, in the server's order. */
	public synchronized List<MGroup> list(MGroup query) {
		// Synchronized with saveGroup, so on one instance a list never reads in the middle of a
		// replace.
		List<MGroup> groups = new ArrayList<MGroup>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(TABLE, new String[] { "gID", "gName", "logo", "gDesc", "joinType", "userStatus" }, "cID = ?",
				new String[] { String.valueOf(query.getcID()) }, null, null, "sort");
		try {
			while (c.moveToNext()) {
				MGroup g = new MGroup();
				g.setcID(query.getcID());
				g.setgID(c.getString(0));
				g.setgName(c.getString(1));
				g.setLogo(c.getString(2));
				g.setDesc(c.getString(3));
				// Null columns stay null instead of becoming 0.
				g.setJoinType(c.isNull(4) ? null : c.getInt(4));
				g.setUserStatus(c.isNull(5) ? null : c.getInt(5));
				groups.add(g);
			}
		} finally {
			c.close();
		}
		return groups;
	}

	/** Replaces the kept groups of the community that query.getcID() names. */
	public synchronized void saveGroup(MGroup query, List<MGroup> groups) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Only this community's rows go; other communities keep theirs.
			db.delete(TABLE, "cID = ?", new String[] { String.valueOf(query.getcID()) });
			// Counts from 0 on each save, so sort gives the list's own order.
			int sort = 0;
			for (MGroup g : groups) {
				ContentValues values = new ContentValues();
				values.put("cID", query.getcID());
				values.put("gID", g.getgID());
				values.put("gName", g.getgName());
				values.put("logo", g.getLogo());
				values.put("gDesc", g.getDesc());
				values.put("joinType", g.getJoinType());
				values.put("userStatus", g.getUserStatus());
				values.put("sort", sort++);
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
