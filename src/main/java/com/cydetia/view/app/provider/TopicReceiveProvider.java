package com.cydetia.view.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.view.app.model.PresetMenu;

import java.util.List;

/**
 * The local table of the preset menus (topics) of each community, with the unread count of each.
 * The main screen saves a community's menus when it gets them (savePresetMenus); the portal reads
 * them by ID and keeps their unread counts.
 */
public class TopicReceiveProvider {

	private static final String TABLE = "preset_menu";

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context context) {
			// Version 1 with an empty onUpgrade, so new columns need upgrade code there.
			super(context, "preset_menu.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The key (cID, mID) holds one row per menu, which save finds by update before
			// inserting.
			db.execSQL("CREATE TABLE " + TABLE + " (cID TEXT, mID TEXT, menu TEXT, unreadCount INTEGER, unreadUpdateTime TEXT,"
					+ " PRIMARY KEY (cID, mID))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final Helper helper;

	public TopicReceiveProvider(Context context) {
		helper = new Helper(context.getApplicationContext());
	}

	/** The menu with this ID in the community, with its unread count, or null. */
	public synchronized PresetMenu loadPresetMenuByID(String communityID, String menuID) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.query(TABLE, new String[] { "menu", "unreadCount", "unreadUpdateTime" }, "cID = ? AND mID = ?",
				new String[] { String.valueOf(communityID), String.valueOf(menuID) }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// The menu column holds the whole menu as JSON. The unread columns are laid over it
			// because save never writes them.
			PresetMenu menu = JSONUtil.parseJSON(c.getString(0), PresetMenu.class);
			if (menu != null) {
				// A null column gives a null count, not 0.
				menu.setUnReadNum(c.isNull(1) ? null : c.getInt(1));
				// Keeps the time from the JSON when no separate time was set.
				if (!c.isNull(2)) {
					menu.setUnreadUpdateTime(c.getString(2));
				}
			}
			return menu;
		} finally {
			c.close();
		}
	}

	/** Keeps the community's menus (replacing their earlier copies); their unread counts stay. */
	public synchronized void savePresetMenus(String communityID, List<PresetMenu> menus) {
		// A null list changes nothing. Menus missing from the list keep their old rows.
		if (menus == null) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// One transaction for the whole list, so all menus are written or none.
		db.beginTransaction();
		try {
			for (PresetMenu menu : menus) {
				if (menu != null) {
					save(db, communityID, menu);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** Keeps one menu of the community; its unread count stays. */
	public synchronized void savePresetMenu(String communityID, PresetMenu menu) {
		// Runs outside a transaction, and a null menu fails in save.
		save(helper.getWritableDatabase(), communityID, menu);
	}

	private void save(SQLiteDatabase db, String communityID, PresetMenu menu) {
		ContentValues values = new ContentValues();
		values.put("menu", JSONUtil.toJSON(menu));
		String[] key = new String[] { String.valueOf(communityID), String.valueOf(menu.getmID()) };
		// Updates first so that an existing row keeps its unreadCount and unreadUpdateTime. Only
		// when no row matched is a new one inserted, with those columns null.
		if (db.update(TABLE, values, "cID = ? AND mID = ?", key) == 0) {
			values.put("cID", communityID);
			values.put("mID", menu.getmID());
			db.insert(TABLE, null, values);
		}
	}

	/** Sets the unread count of a menu (and when it was read, when time is not empty). */
	public synchronized void updateUnreadCount(String communityID, String menuID, int count, String time) {
		ContentValues values = new ContentValues();
		values.put("unreadCount", count);
		// A null or empty time leaves the stored time as it was.
		if (time != null && time.length() > 0) {
			values.put("unreadUpdateTime", time);
		}
		// No row is created, so a count for a menu that was never saved is dropped.
		helper.getWritableDatabase().update(TABLE, values, "cID = ? AND mID = ?",
				new String[] { String.valueOf(communityID), String.valueOf(menuID) });
	}
}
