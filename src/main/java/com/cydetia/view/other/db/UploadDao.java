package com.cydetia.view.other.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetia.view.feed.model.UploadBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The local upload queue: one row per feed, comment or instruction a person sends in a community,
 * with its status (1 sending, 2 failed, 3 sent) and the fail type the server gave. A row is known
 * by its person, its type and the ID inside its JSON (feedID of a feed, commentID of a comment or
 * instruction); its community is the communityID inside the JSON.
 */
public class UploadDao {

	public static final int STATUS_SENDING = 1;
	public static final int STATUS_FAILED = 2;
	/**
	 * Sent rows stay in the table, and the queries below leave them out by this status.
	 */
	public static final int STATUS_SENT = 3;

	private static final String DB_NAME = "upload.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "upload";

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
					+ " messageID TEXT, messageType TEXT, messageJson TEXT, messageTime TEXT, messageStatus INTEGER,"
					+ " failType INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops the table, and every queued message with it.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public UploadDao(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// The helper is static, so its creation is locked on the class, not on the instance.
		synchronized (UploadDao.class) {
			if (helper == null || helperContext != app) {
				helper = new Helper(app);
				helperContext = app;
			}
		}
	}

	/** Puts the message into the queue with the status, replacing an earlier row of it (a resend). */
	public synchronized boolean insertToUpload(String userID, UploadBean bean, int status) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A JSON without its ID field, or one that can't be parsed, gives "". All such messages of
		// one person and type then share one row and replace each other.
		String messageID = messageID(bean);
		db.beginTransaction();
		try {
			// A resend replaces the earlier row, resetting its status and fail type together.
			db.delete(TABLE, "userID = ? AND messageType = ? AND messageID = ?",
					new String[] { nn(userID), nn(bean.messageType), messageID });
			ContentValues values = new ContentValues();
			values.put("userID", nn(userID));
			// The community comes from the JSON, not from a parameter. A JSON without it is stored
			// under "" and is found only when a query asks for a null or "" community.
			values.put("communityID", field(bean, "communityID"));
			values.put("messageID", messageID);
			values.put("messageType", nn(bean.messageType));
			values.put("messageJson", bean.messageJson);
			values.put("messageTime", bean.messageTime);
			values.put("messageStatus", status);
			// A fresh row has no fail type yet.
			values.put("failType", 0);
			// insert reports a failure by returning -1 rather than by throwing.
			boolean ok = db.insert(TABLE, null, values) != -1;
			db.setTransactionSuccessful();
			return ok;
		} finally {
			db.endTransaction();
		}
	}

	/** Stores the message's new JSON, status and fail type; false when it isn't in the queue. */
	public synchronized boolean updateToUpload(String userID, UploadBean bean, int status, int failType) {
		ContentValues values = new ContentValues();
		// The JSON is stored again but messageID is not, and the row is found by the ID in the new
		// JSON. So the new JSON must keep the same feedID or commentID.
		values.put("messageJson", bean.messageJson);
		values.put("messageStatus", status);
		values.put("failType", failType);
		// update returns the number of rows changed. 0 means no queued row has this person, type
		// and ID.
		return helper.getWritableDatabase().update(TABLE, values, "userID = ? AND messageType = ? AND messageID = ?",
				new String[] { nn(userID), nn(bean.messageType), messageID(bean) }) > 0;
	}

	/** How many of the person's messages in the community are not sent yet (sending or failed). */
	public synchronized int findUploadCountByUid(String userID, String communityID) {
		Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE
				+ " WHERE userID = ? AND communityID = ? AND messageStatus <> ?",
				new String[] { nn(userID), nn(communityID), String.valueOf(STATUS_SENT) });
		try {
			// COUNT(*) always yields one row; the 0 only covers a cursor without one.
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The person's messages in the community that are not sent yet, newest first. */
	public synchronized List<UploadBean> findUploadByUid(String userID, String communityID) {
		List<UploadBean> list = new ArrayList<UploadBean>();
		Cursor cursor = helper.getReadableDatabase().query(TABLE,
				new String[] { "messageType", "messageJson", "messageTime", "messageStatus" },
				"userID = ? AND communityID = ? AND messageStatus <> ?",
				new String[] { nn(userID), nn(communityID), String.valueOf(STATUS_SENT) }, null, null, "_id DESC");
		try {
			while (cursor.moveToNext()) {
				UploadBean bean = new UploadBean();
				bean.messageType = cursor.getString(0);
				bean.messageJson = cursor.getString(1);
				bean.messageTime = cursor.getString(2);
				bean.messageStatus = cursor.getInt(3);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/** Takes the message out of the queue. */
	public synchronized boolean deleteUpload(String userID, UploadBean bean) {
		return helper.getWritableDatabase().delete(TABLE, "userID = ? AND messageType = ? AND messageID = ?",
				new String[] { nn(userID), nn(bean.messageType), messageID(bean) }) > 0;
	}

	/** The ID of the message inside its JSON: feedID of a feed (type "0"), else commentID. */
	private static String messageID(UploadBean bean) {
		// Only "0" is a feed. Every other type, null included, uses commentID.
		return field(bean, "0".equals(bean.messageType) ? "feedID" : "commentID");
	}

	private static String field(UploadBean bean, String name) {
		if (bean.messageJson == null) {
			return "";
		}
		try {
			return new JSONObject(bean.messageJson).optString(name, "");
		} catch (JSONException e) {
			return "";
		}
	}

	private static String nn(String value) {
		return value == null ? "" : value;
	}
}
