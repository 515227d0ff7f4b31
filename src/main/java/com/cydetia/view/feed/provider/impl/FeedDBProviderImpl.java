/*
 * Stores feeds in one SQLite table as JSON text keyed by community and feed ID. save turns the
 * feed into JSON, lays its fields over the JSON already stored under that key, and writes the
 * merged object back with a replacing insert. find parses a row back into an MFeed, and
 * addCommentCount edits commentCount inside the stored JSON. Every public method is synchronized
 * on this helper, so one thread's read, merge and write is not interleaved with another's.
 */
package com.cydetia.view.feed.provider.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.esn.model.feed.MFeed;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;

/**
 * Local cache of the feeds seen in the lists, one JSON row per community and feed. A feed saved
 * again is merged into its row, so fields the model doesn't hold (such as the comment count) stay.
 */
public class FeedDBProviderImpl extends SQLiteOpenHelper {

	private static final String DB_NAME = "feed_cache.db";
	private static final String TABLE = "feed";

	public FeedDBProviderImpl(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key makes a second write of the same pair replace the row under
		// CONFLICT_REPLACE instead of adding a duplicate.
		db.execSQL("CREATE TABLE " + TABLE + " (communityID TEXT NOT NULL, feedID TEXT NOT NULL, json TEXT,"
				+ " PRIMARY KEY (communityID, feedID))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public synchronized void save(String communityID, List<MFeed> feeds) {
		if (feeds == null) {
			return;
		}
		// Each feed is saved on its own, so a feed with a null ID is skipped while the others are
		// stored.
		for (MFeed feed : feeds) {
			save(communityID, feed);
		}
	}

	public synchronized void save(String communityID, MFeed feed) {
		// Without both keys there is no row to merge into, so the feed is not stored.
		if (communityID == null || feed == null || feed.getFeedID() == null) {
			return;
		}
		JsonObject row = readRow(communityID, feed.getFeedID());
		// The feed is turned into JSON and parsed back as a tree so that its fields can be copied
		// one at a time.
		JsonObject fresh = JsonParser.parseString(JSONUtil.toJSON(feed)).getAsJsonObject();
		// Fresh fields overwrite stored fields of the same name, and stored fields absent from the
		// fresh JSON remain. For example, a stored commentCount of 5 survives a save whose JSON
		// has no commentCount.
		for (Map.Entry<String, JsonElement> entry : fresh.entrySet()) {
			row.add(entry.getKey(), entry.getValue());
		}
		write(communityID, feed.getFeedID(), row);
	}

	public synchronized MFeed find(String communityID, String feedID) {
		String json = readJson(communityID, feedID);
		return json == null ? null : JSONUtil.parseJSON(json, MFeed.class);
	}

	public synchronized void delete(String communityID, String feedID) {
		getWritableDatabase().delete(TABLE, "communityID = ? AND feedID = ?", new String[] { communityID, feedID });
	}

	/** Adds delta to the cached feed's commentCount; a feed not cached is left alone. */
	public synchronized void addCommentCount(String communityID, String feedID, int delta) {
		// This check comes first because readRow returns a new empty object for a missing row, and
		// writing it would create a row that holds only commentCount.
		if (readJson(communityID, feedID) == null) {
			return;
		}
		JsonObject row = readRow(communityID, feedID);
		// A missing or JSON-null count starts from 0.
		int count = row.has("commentCount") && !row.get("commentCount").isJsonNull() ? row.get("commentCount").getAsInt() : 0;
		// The result is clamped at 0; for example, a count of 1 with a delta of -3 stores 0 rather
		// than -2.
		row.addProperty("commentCount", Math.max(0, count + delta));
		write(communityID, feedID, row);
	}

	private JsonObject readRow(String communityID, String feedID) {
		String json = readJson(communityID, feedID);
		// A missing row gives an empty object, so saving a new feed writes only its fresh fields.
		return json == null ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
	}

	private String readJson(String communityID, String feedID) {
		// Android's SQLite bindings reject null selection arguments, so missing keys return null
		// before any query is made.
		if (communityID == null || feedID == null) {
			return null;
		}
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "json" }, "communityID = ? AND feedID = ?",
				new String[] { communityID, feedID }, null, null, null);
		// The cursor is closed in finally, so it does not stay open if reading fails.
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private void write(String communityID, String feedID, JsonObject row) {
		ContentValues values = new ContentValues();
		values.put("communityID", communityID);
		values.put("feedID", feedID);
		values.put("json", row.toString());
		// CONFLICT_REPLACE removes the existing row for the pair and inserts this one, so the
		// stored JSON is the whole object passed in.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
