package com.cydetia.view.other.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetia.view.main.model.NotificationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The notifications a person received, per community, kept until they are opened: each row is
 * one notification (type 0 notice, 1 request) with its ID and JSON. A kept row counts as unread.
 */
public class NotificationDao {

	private static final String DB_NAME = "notification.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "notification";

	/** One helper per application (a new application, as in tests, gets its own). */
	private static Helper helper;
	private static Context helperContext;

	private static class Helper extends SQLiteOpenHelper {

		Helper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userID TEXT, communityID TEXT,"
					+ " notificationID TEXT, notificationType INTEGER, notificationJson TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, and every kept notification with it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public NotificationDao(Context context) {
		// The helper outlives any activity, so it keeps the application context. It falls back to
		// the given context when there is none.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The helper is static, so its creation is locked on the class, not on the instance.
		synchronized (NotificationDao.class) {
			if (helper == null || helperContext != app) {
				helper = new Helper(app);
				helperContext = app;
			}
		}
	}

	/** Keeps a notification of the person in the community, replacing one with the same ID and type. */
	public synchronized void insertNotification(String userID, String communityID, NotificationBean bean) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The delete and the insert share one transaction, so an exception between them also rolls
		// back the delete.
		db.beginTransaction();
		try {
			deleteOne(db, userID, communityID, bean.notificationID, bean.notificationType);
			ContentValues values = new ContentValues();
			// Null IDs are stored as "", as the queries' nn does, so a row kept with a null ID is
			// found again with null.
			values.put("userID", nn(userID));
			values.put("communityID", nn(communityID));
			values.put("notificationID", nn(bean.notificationID));
			values.put("notificationType", bean.notificationType);
			values.put("notificationJson", bean.notificationJson);
			db.insert(TABLE, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The person's kept notifications in the community, newest first. */
	public synchronized List<NotificationBean> findNotificationByUid(String userID, String communityID) {
		List<NotificationBean> list = new ArrayList<NotificationBean>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "notificationID", "notificationType", "notificationJson" },
				"userID = ? AND communityID = ?", new String[] { nn(userID), nn(communityID) }, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				NotificationBean bean = new NotificationBean();
				bean.notificationID = cursor.getString(0);
				bean.notificationType = cursor.getInt(1);
				bean.notificationJson = cursor.getString(2);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** The number of kept (unread) notifications of the person in each community (key = community ID). */
	public synchronized HashMap<String, Integer> findAllNotificationUnreadByUid(String userID) {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT communityID, COUNT(*) FROM " + TABLE
				+ " WHERE userID = ? GROUP BY communityID", new String[] { nn(userID) });
		try {
			while (cursor.moveToNext()) {
				// Rows kept with a null community ID come back under the key "".
				map.put(cursor.getString(0), cursor.getInt(1));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	/** Removes one notification (it was opened). */
	public synchronized void deleteOneNotification(String userID, String communityID, String notificationID,
			int notificationType) {
		deleteOne(helper.getWritableDatabase(), userID, communityID, notificationID, notificationType);
	}

	private static void deleteOne(SQLiteDatabase db, String userID, String communityID, String notificationID,
			int notificationType) {
		// The type is bound as text. SQLite applies the INTEGER column's numeric affinity to it,
		// so "1" matches 1.
		db.delete(TABLE, "userID = ? AND communityID = ? AND notificationID = ? AND notificationType = ?", new String[] {
				nn(userID), nn(communityID), nn(notificationID), String.valueOf(notificationType) });
	}

	private static String nn(String value) {
		return value == null ? "" : value;
	}
}
